/*
 * Creates empty, randomly named .jpg files inside a hidden directory on external storage, creating
 * that directory on demand.
 */
package ymst.android.sylalix.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

public final class TempFiles {
	private final static File tempDirectory = new File(Environment.getExternalStorageDirectory(), ".SylaLixTmp");

	/**
	 * Synchronized so that concurrent calls cannot both pass the exists check for the same name
	 * before it is created.
	 */
	public static synchronized File createTempFile() {
		File resultFile;
		Random rnd = new Random();
		do {
			// nextInt may be negative, giving names such as tmp-42.jpg.
			resultFile = new File(getTempDirectory(), String.format(Locale.US, "tmp%d.jpg", rnd.nextInt()));
		} while (resultFile.exists());
		try {
			resultFile.createNewFile();
		} catch (IOException e) {
			// A failed creation is only logged; the file object is still returned.
			Logger.logThrowable(e);
		}
		return resultFile;
	}

	public static File getTempDirectory() {
		if (!tempDirectory.exists()) {
			if (!tempDirectory.mkdir()) {
				// After a failed mkdir, deletes whatever occupies the path and retries once
				// without checking the result.
				tempDirectory.delete();
				tempDirectory.mkdir();
			}
		}
		return tempDirectory;
	}
}
