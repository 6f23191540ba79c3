/*
 * Declares a native mirror effect; the tests expect all four corners to carry the bottom-right
 * quarter's grey, so that quarter is mirrored into the other three.
 */
package com.sylalix.darkroom.image.effect;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Both apply overloads are native, in the library DarkroomBase loads. The constructor used decides
 * whether files or pixel arrays are passed.
 */
public class SymmetricDisplacementBottomRightImageEffect extends AbstractImageEffect {

	//
	// Constructor
	//

	public SymmetricDisplacementBottomRightImageEffect(File inputFile, File outputFile) {
		super(inputFile, outputFile);
	}

	public SymmetricDisplacementBottomRightImageEffect(Bitmap bitmap) {
		super(bitmap);
	}

	//
	// Protected methods
	//

	@Override
	protected native void apply(String inputImagePath, String outputImagePath, String resourcesDirectoryPath);

	/**
	 * Returns nothing, so the result is only what the native code writes into
	 * outputBitmapDataArray.
	 */
	@Override
	protected native void apply(int[] inputBitmapDataArray, int[] outputBitmapDataArray, int width, int height, String resourcesDirectoryPath);

}
