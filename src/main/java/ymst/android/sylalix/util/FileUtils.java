/*
 * Copies a file by one NIO channel transfer and moves a file by deleting any existing target, then
 * renaming. When the rename fails, moveFile falls back to copyFile and deletes the source.
 */
package ymst.android.sylalix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public final class FileUtils {

	public static boolean copyFile(File src, File dst) {
		boolean ret = false;
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(src.toString());
			fos = new FileOutputStream(dst.getPath());
			inChannel = fis.getChannel();
			outChannel = fos.getChannel();
			long transferred = inChannel.transferTo(0, inChannel.size(), outChannel);
			long size = inChannel.size();
			// A partial transfer is not retried and makes the copy report false.
			ret = (size == transferred);
		} catch (java.io.FileNotFoundException e1) {
			Logger.logThrowable(e1);
		} catch (java.io.IOException e2) {
			Logger.logThrowable(e2);
		} finally {
			// All four are closed in finally whether the copy succeeded or threw.
			IoUtils.closeQuietly(inChannel);
			IoUtils.closeQuietly(outChannel);
			IoUtils.closeQuietly(fis);
			IoUtils.closeQuietly(fos);
		}
		return ret;
	}

	public static boolean moveFile(File src, File dst) {
		boolean ret = false;
		// A null src or dst returns false without touching the file system.
		if (src != null && dst != null) {
			if (dst.exists()) {
				// If the existing target cannot be deleted, nothing is moved.
				if (!dst.delete()) {
					Logger.log("failed to delete: " + dst.getName());
					return false;
				}
			}
			// Fall back to copy and delete when a plain rename is not possible.
			if (!src.renameTo(dst)) {
				if (!copyFile(src, dst)) {
					Logger.log("failed to move");
					return false;
				}
				// Success is reported once the copy succeeds, whatever this delete returns.
				src.delete();
			}
			ret = true;
		}
		return ret;
	}
}
