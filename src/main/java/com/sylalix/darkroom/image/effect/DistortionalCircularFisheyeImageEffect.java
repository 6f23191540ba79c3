/*
 * Binds both base apply overloads to native code, so this class holds no pixel logic of its own.
 * The File-pair or Bitmap constructor sets which overload the base apply() calls, and the base
 * class handles the result.
 */
package com.sylalix.darkroom.image.effect;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 真円魚眼効果
 */
public class DistortionalCircularFisheyeImageEffect extends AbstractImageEffect {

	//
	// Constructor
	//

	public DistortionalCircularFisheyeImageEffect(File inputFile, File outputFile) {
		super(inputFile, outputFile);
	}

	public DistortionalCircularFisheyeImageEffect(Bitmap bitmap) {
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
