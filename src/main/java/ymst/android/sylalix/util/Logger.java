/*
 * Exposes static logging entry points that the camera, file and storage helpers call; each body is
 * empty.
 */
package ymst.android.sylalix.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Logging facade; all output is disabled.
 */
public class Logger {
	/**
	 * Formats hours, minutes and seconds with the US locale.
	 */
	private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

	public static void newLine() {
	}

	public static void log(String msg) {
	}

	public static void logThrowable(Throwable e) {
	}

	public static void logWarning(String msg) {
	}

	public static void logError(String msg) {
	}

	public static void logDebug(String msg) {
	}
}
