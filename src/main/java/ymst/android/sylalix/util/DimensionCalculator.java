/*
 * Finds an image file's width and height without allocating its pixels.
 */
package ymst.android.sylalix.util;

import android.graphics.BitmapFactory;

import com.sylalix.darkroom.model.Dimension;

import java.io.File;

public final class DimensionCalculator {
	/**
	 * Reads only the image's bounds, not its pixels. An unreadable file gives -1 x -1.
	 */
	public static Dimension calculateDimension(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// In bounds-only mode decodeFile returns null, so only the filled-in outWidth and
		// outHeight are used.
		BitmapFactory.decodeFile(file.getPath(), options);
		return new Dimension(options.outWidth, options.outHeight);
	}
}
