/*
 * Closes a Closeable without letting an IOException escape to the caller.
 */
package ymst.android.sylalix.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
	/**
	 * Closes the stream or channel, ignoring null and any error while closing.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// The failure is logged, not rethrown, so the caller goes on.
			Logger.logThrowable(e);
		}
	}
}
