/*
 * Exposes native file-to-file image operations (resize, crop, flip, rotate) as static methods, and
 * the parent's static initializer loads the library before any of them runs. Each public overload
 * without a quality argument forwards with quality 100. The overload that takes a quality turns
 * both Files into path strings and calls the private native method of the same name, which Java
 * tells apart by its String parameters. Only the two crop operations report a result, a boolean
 * from native code; the others return nothing.
 */
package com.sylalix.darkroom;

import android.graphics.Rect;

import java.io.File;

public class ImageOperations extends DarkroomBase {

	/**
	 * Interpolation choices are passed unchanged as interpolationMethod to the resize natives;
	 * nothing on the Java side checks the value.
	 */
	public static final int INTERPOLATION_NEAREST_NEIGHBOR = 0;
	public static final int INTERPOLATION_LINEAR = 1;
	public static final int INTERPOLATION_BICUBIC = 2;
	public static final int INTERPOLATION_AREA = 3;
	public static final int INTERPOLATION_ADAPTIVE = 32768;

	/**
	 * Quality used by every overload that takes no jpegQuality argument.
	 */
	private static final int DEFAULT_JPEG_QUALITY = 100;

	//
	// Native methods
	//

	private static native void cropAndResizeWithSize(String inputFilePath, String outputFilePath, int width, int height, int interpolationMethod, int jpegQuality);

	/**
	 * The rectangle arrives as four ints in top, left, bottom, right order, not the left, top,
	 * right, bottom order that Rect's constructor uses.
	 */
	private static native boolean cropInRect(String inputFilePath, String outputFilePath, int top, int left, int bottom, int right, int jpegQuality);

	/**
	 * Takes the rectangle in the same order as cropInRect, followed by the orientation and the
	 * oriented width and height, all passed through unchanged.
	 */
	private static native boolean cropInRectWithOptions(String inputFilePath, String outputFilePath, int top, int left, int bottom, int right, int orientation, int orientedWidth, int orientedHeight, int jpegQuality);

	private static native void flipHorizontally(String inputFilePath, String outputFilePath, int jpegQuality);

	private static native void flipVertically(String inputFilePath, String outputFilePath, int jpegQuality);

	private static native void resizeWithScale(String inputFilePath, String outputFilePath, float scale, int interpolationMethod, int jpegQuality);

	private static native void resizeWithSize(String inputFilePath, String outputFilePath, int width, int height, int interpolationMethod, int jpegQuality);

	private static native void rotateClockwise(String inputFilePath, String outputFilePath, int jpegQuality);

	private static native void rotateCounterClockwise(String inputFilePath, String outputFilePath, int jpegQuality);

	private static native void rotateUpsideDown(String inputFilePath, String outputFilePath, int jpegQuality);

	//
	// Public methods
	//

	public static void cropAndResizeWithSize(File inputImageFile, File outputImageFile, int outputImageWidth, int outputImageHeight, int interpolationMethod) {
		// Resolves to the File overload below, not the native one, because the arguments are
		// Files.
		cropAndResizeWithSize(inputImageFile, outputImageFile, outputImageWidth, outputImageHeight, interpolationMethod, DEFAULT_JPEG_QUALITY);
	}

	public static void cropAndResizeWithSize(File inputImageFile, File outputImageFile, int outputImageWidth, int outputImageHeight, int interpolationMethod, int jpegQuality) {
		// getPath() on a null File throws NullPointerException here, before native code runs.
		cropAndResizeWithSize(inputImageFile.getPath(), outputImageFile.getPath(), outputImageWidth, outputImageHeight, interpolationMethod, jpegQuality);
	}

	public static boolean cropInRect(File inputImageFile, File outputImageFile, Rect cropRect) {
		return cropInRect(inputImageFile, outputImageFile, cropRect, DEFAULT_JPEG_QUALITY);
	}

	public static boolean cropInRect(File inputImageFile, File outputImageFile, Rect cropRect, int jpegQuality) {
		// Fields are read in the native parameter order, so Rect(10, 20, 110, 220) sends top 20,
		// left 10, bottom 220, right 110.
		return cropInRect(inputImageFile.getPath(), outputImageFile.getPath(), cropRect.top, cropRect.left, cropRect.bottom, cropRect.right, jpegQuality);
	}

	public static boolean cropInRectWithOptions(File inputImageFile, File outputImageFile, Rect cropRect, int orientation, int orientedWidth, int orientedHeight) {
		return cropInRectWithOptions(inputImageFile, outputImageFile, cropRect, orientation, orientedWidth, orientedHeight, DEFAULT_JPEG_QUALITY);
	}

	public static boolean cropInRectWithOptions(File inputImageFile, File outputImageFile, Rect cropRect, int orientation, int orientedWidth, int orientedHeight, int jpegQuality) {
		// Uses the same field order as cropInRect; a null cropRect throws NullPointerException
		// before the native call.
		return cropInRectWithOptions(inputImageFile.getPath(), outputImageFile.getPath(), cropRect.top, cropRect.left, cropRect.bottom, cropRect.right, orientation, orientedWidth, orientedHeight, jpegQuality);
	}

	public static void flipHorizontally(File inputImageFile, File outputImageFile) {
		flipHorizontally(inputImageFile, outputImageFile, DEFAULT_JPEG_QUALITY);
	}

	public static void flipHorizontally(File inputImageFile, File outputImageFile, int jpegQuality) {
		flipHorizontally(inputImageFile.getPath(), outputImageFile.getPath(), jpegQuality);
	}

	public static void flipVertically(File inputImageFile, File outputImageFile) {
		flipVertically(inputImageFile, outputImageFile, DEFAULT_JPEG_QUALITY);
	}

	public static void flipVertically(File inputImageFile, File outputImageFile, int jpegQuality) {
		flipVertically(inputImageFile.getPath(), outputImageFile.getPath(), jpegQuality);
	}

	/**
	 * scale is a float factor handed to native code as is; Java does not compare it with zero or
	 * reject negatives.
	 */
	public static void resizeWithScale(File inputImageFile, File outputImageFile, float scale, int interpolationMethod) {
		resizeWithScale(inputImageFile, outputImageFile, scale, interpolationMethod, DEFAULT_JPEG_QUALITY);
	}

	public static void resizeWithScale(File inputImageFile, File outputImageFile, float scale, int interpolationMethod, int jpegQuality) {
		resizeWithScale(inputImageFile.getPath(), outputImageFile.getPath(), scale, interpolationMethod, jpegQuality);
	}

	public static void resizeWithSize(File inputImageFile, File outputImageFile, int outputImageWidth, int outputImageHeight, int interpolationMethod) {
		resizeWithSize(inputImageFile, outputImageFile, outputImageWidth, outputImageHeight, interpolationMethod, DEFAULT_JPEG_QUALITY);
	}

	/**
	 * Width and height go to native code unchanged; no aspect-ratio handling happens in Java.
	 */
	public static void resizeWithSize(File inputImageFile, File outputImageFile, int outputImageWidth, int outputImageHeight, int interpolationMethod, int jpegQuality) {
		resizeWithSize(inputImageFile.getPath(), outputImageFile.getPath(), outputImageWidth, outputImageHeight, interpolationMethod, jpegQuality);
	}

	public static void rotate(File inputImageFile, File outputImageFile, int degrees) {
		rotate(inputImageFile, outputImageFile, degrees, DEFAULT_JPEG_QUALITY);
	}

	public static void rotate(File inputImageFile, File outputImageFile, int degrees, int jpegQuality) {
		// Java's % keeps the sign, so adding 360 and taking % again maps 450 to 90 and -90 to 270.
		degrees = (degrees % 360 + 360) % 360;

		// Only 90, 180 and 270 reach a native call. 0 and non-multiples of 90 fall through, and no
		// output file is written.
		switch(degrees) {
			// After normalization, -270 and 450 both land here and turn clockwise.
			case 90:
				rotateClockwise(inputImageFile, outputImageFile, jpegQuality);
				break;

			case 180:
				rotateUpsideDown(inputImageFile, outputImageFile, jpegQuality);
				break;

			// -90 arrives as 270, so a negative quarter turn runs counterclockwise.
			case 270:
				rotateCounterClockwise(inputImageFile, outputImageFile, jpegQuality);
				break;
		}
	}

	/**
	 * rotate with 90 degrees reaches this method's quality overload.
	 */
	public static void rotateClockwise(File inputImageFile, File outputImageFile) {
		rotateClockwise(inputImageFile, outputImageFile, DEFAULT_JPEG_QUALITY);
	}

	public static void rotateClockwise(File inputImageFile, File outputImageFile, int jpegQuality) {
		rotateClockwise(inputImageFile.getPath(), outputImageFile.getPath(), jpegQuality);
	}

	public static void rotateCounterClockwise(File inputImageFile, File outputImageFile) {
		rotateCounterClockwise(inputImageFile, outputImageFile, DEFAULT_JPEG_QUALITY);
	}

	public static void rotateCounterClockwise(File inputImageFile, File outputImageFile, int jpegQuality) {
		rotateCounterClockwise(inputImageFile.getPath(), outputImageFile.getPath(), jpegQuality);
	}

	public static void rotateUpsideDown(File inputImageFile, File outputImageFile) {
		rotateUpsideDown(inputImageFile, outputImageFile, DEFAULT_JPEG_QUALITY);
	}

	public static void rotateUpsideDown(File inputImageFile, File outputImageFile, int jpegQuality) {
		rotateUpsideDown(inputImageFile.getPath(), outputImageFile.getPath(), jpegQuality);
	}

}
