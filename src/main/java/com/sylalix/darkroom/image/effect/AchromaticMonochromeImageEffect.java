/*
 * Supplies the achromatic monochrome effect by declaring both base apply overloads native.
 * Constructing from a File pair or from a Bitmap decides which one the base apply() will invoke,
 * and all pixel work happens in native code.
 */
package com.sylalix.darkroom.image.effect;

import android.graphics.Bitmap;

import java.io.File;

public class AchromaticMonochromeImageEffect extends AbstractImageEffect {

	//
	// Constructor
	//

	public AchromaticMonochromeImageEffect(File inputFile, File outputFile) {
		super(inputFile, outputFile);
	}

	public AchromaticMonochromeImageEffect(Bitmap bitmap) {
		super(bitmap);
	}

	//
	// Protected methods
	//

	@Override
	protected native void apply(String inputImagePath, String outputImagePath, String resourcesDirectoryPath);

	@Override
	protected native void apply(int[] inputBitmapDataArray, int[] outputBitmapDataArray, int width, int height, String resourcesDirectoryPath);

}
