/*
 * Serves as the base for effects whose pixel work is done by native apply methods, in one of two
 * data modes fixed by the constructor. The Bitmap constructor copies the pixels into an int array
 * and allocates a result array of the same size; the File constructor keeps an input and an output
 * file. apply() dispatches on the mode to the matching abstract apply, and in bitmap mode it wraps
 * the filled result array in a new Bitmap. setResourcesDirectory must be called before apply(),
 * since both constructors leave the directory null and apply reads its path. Blur, seed, quality
 * and mode settings are only stored here, for getters to read.
 */
package com.sylalix.darkroom.image.effect;

import android.graphics.Bitmap;

import com.sylalix.darkroom.DarkroomBase;
import com.sylalix.darkroom.model.RotatedRect;

import java.io.File;

import ymst.android.sylalix.util.DimensionCalculator;
import ymst.android.sylalix.util.Logger;

public abstract class AbstractImageEffect extends DarkroomBase {

	/**
	 * Chosen once by the constructor, it decides which apply overload runs and which file or array
	 * getters return null.
	 */
	public enum ImageEffectDataMode {
		JPEG_FILE,
		BITMAP_DATA_ARRAY
	}

	/**
	 * Each constant carries a fixed int from 0 to 2, readable through getValue().
	 */
	public enum ImageEffectMode {

		DEFAULT(0), // 通常
		ALTERNATIVE(1), // 代替
		FAST_PREVIEW(2); // 高速プレビュー

		private int mValue;

		private ImageEffectMode(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}

	}

	//
	// Instance variables
	//

	private float mFieldBlurAmount;
	/**
	 * May stay null; the focus-area getters then return 0 for every field.
	 */
	private RotatedRect mFieldBlurFocusArea;

	private Bitmap mResultBitmap;

	private boolean mUsesFieldBlur;

	private int mImageWidth;
	private int mImageHeight;

	/**
	 * Defaults when unset: seed 0 and quality 100.
	 */
	private int mRandomSeed = 0;
	private int mJpegQuality = 100;

	/**
	 * Used in bitmap mode only: row-major ARGB ints of length width times height, so a 640 by 480
	 * image gives 307200 entries.
	 */
	private int[] mImageData;
	private int[] mResultData;

	/**
	 * Used in file mode only; in bitmap mode these stay null and the file and path getters return
	 * null.
	 */
	private File mImageFile;
	private File mResultFile;
	private File mResourcesDirectory;

	private ImageEffectMode mEffectMode;
	private ImageEffectDataMode mDataMode;

	private boolean mUsesHistogramEqualization;

	//
	// Constructor
	//

	public AbstractImageEffect(Bitmap bitmap) {
		mImageWidth = bitmap.getWidth();
		mImageHeight = bitmap.getHeight();
		mImageData = getPixels(bitmap);
		// Allocated zero-filled at full size so native code can write into it in place.
		mResultData = new int[mImageWidth * mImageHeight];
		mResourcesDirectory = null;
		mEffectMode = ImageEffectMode.DEFAULT;
		mUsesHistogramEqualization = false;

		mDataMode = ImageEffectDataMode.BITMAP_DATA_ARRAY;
	}

	/**
	 * Width and height are not stored here; getImageWidth and getImageHeight look them up from the
	 * file on each call.
	 */
	public AbstractImageEffect(File inputFile, File outputFile) {
		mImageFile = inputFile;
		mResultFile = outputFile;
		mResourcesDirectory = null;
		mEffectMode = ImageEffectMode.DEFAULT;
		mUsesHistogramEqualization = false;

		mDataMode = ImageEffectDataMode.JPEG_FILE;
	}

	//
	// Protected methods
	//

	protected abstract void apply(String inputImagePath, String outputImagePath, String resourcesDirectoryPath);

	protected abstract void apply(int[] inputBitmapDataArray, int[] outputBitmapDataArray, int width, int height, String resourcesDirectoryPath);

	protected File getImageFile() {
		return (ImageEffectDataMode.JPEG_FILE == mDataMode ? mImageFile : null);
	}

	protected String getImagePath() {
		return (ImageEffectDataMode.JPEG_FILE == mDataMode ? mImageFile.getPath() : null);
	}

	protected File getResultFile() {
		return (ImageEffectDataMode.JPEG_FILE == mDataMode ? mResultFile : null);
	}

	protected String getResultPath() {
		return (ImageEffectDataMode.JPEG_FILE == mDataMode ? mResultFile.getPath() : null);
	}

	//
	// Private methods
	//

	private Bitmap createBitmapFromPixels(int[] pixels, int bitmapWidth, int bitmapHeight) {
		// Tries ARGB_8888 first. On OutOfMemoryError it requests a collection and retries with
		// RGB_565, which needs 2 bytes per pixel instead of 4. If both fail it logs and returns
		// null, so getResultBitmap can be null after apply().
		Bitmap ret = null;

		try {
			ret = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		} catch(OutOfMemoryError e) {
			System.gc();

			try {
				ret = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
			}
			catch(OutOfMemoryError e2) {
				Logger.logWarning("OutOfMemoryError");
			}
		}

		if(null != ret) {
			// The stride equals the width because the array holds the rows back to back with no
			// padding.
			ret.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
		}

		return ret;
	}

	private int[] getPixels(Bitmap bitmap) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int[] ret = new int[bitmapWidth * bitmapHeight];

		// Copies every pixel, so later changes to the source Bitmap do not reach mImageData.
		bitmap.getPixels(ret, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);

		return ret;
	}

	//
	// Public methods
	//

	public void apply() {
		// Both branches evaluate the resources path as an argument, so an unset directory fails
		// before native code runs.
		switch(mDataMode) {
			case JPEG_FILE:
				apply(getImagePath(), getResultPath(), getResourcesDirectoryPath());
				break;

			case BITMAP_DATA_ARRAY:
				apply(getImageData(), getResultData(), getImageWidth(), getImageHeight(), getResourcesDirectoryPath());
				// Runs after the native apply has filled mResultData; before the first apply() the
				// result Bitmap is null.
				mResultBitmap = createBitmapFromPixels(getResultData(), getImageWidth(), getImageHeight());
				break;
		}
	}

	//
	// Getters and setters
	//

	public ImageEffectMode getEffectMode() {
		return mEffectMode;
	}

	public float getFieldBlurAmount() {
		return mFieldBlurAmount;
	}

	public RotatedRect getFieldBlurFocusArea() {
		return mFieldBlurFocusArea;
	}

	public float getFieldBlurFocusAreaAngle() {
		return (null == mFieldBlurFocusArea) ? 0 : mFieldBlurFocusArea.getAngle();
	}

	public float getFieldBlurFocusAreaHeight() {
		return (null == mFieldBlurFocusArea) ? 0 : mFieldBlurFocusArea.getHeight();
	}

	public float getFieldBlurFocusAreaWidth() {
		return (null == mFieldBlurFocusArea) ? 0 : mFieldBlurFocusArea.getWidth();
	}

	public float getFieldBlurFocusAreaX() {
		return (null == mFieldBlurFocusArea) ? 0 : mFieldBlurFocusArea.getX();
	}

	public float getFieldBlurFocusAreaY() {
		return (null == mFieldBlurFocusArea) ? 0 : mFieldBlurFocusArea.getY();
	}

	public int[] getImageData() {
		return (ImageEffectDataMode.BITMAP_DATA_ARRAY != mDataMode ? null : mImageData);
	}

	public int getImageHeight() {
		if(ImageEffectDataMode.BITMAP_DATA_ARRAY == mDataMode) {
			return mImageHeight;
		} else {
			// In file mode it asks DimensionCalculator for the input file's dimensions on every
			// call, so width and height are two separate lookups.
			return DimensionCalculator.calculateDimension(getImageFile()).getHeight();
		}
	}

	public int getImageWidth() {
		if(ImageEffectDataMode.BITMAP_DATA_ARRAY == mDataMode) {
			return mImageWidth;
		} else {
			return DimensionCalculator.calculateDimension(getImageFile()).getWidth();
		}
	}

	public int getJpegQuality() {
		return mJpegQuality;
	}

	public int getRandomSeed() {
		return mRandomSeed;
	}

	public File getResourcesDirectory() {
		return mResourcesDirectory;
	}

	public String getResourcesDirectoryPath() {
		// Throws NullPointerException while no directory has been set.
		return mResourcesDirectory.getPath();
	}

	public Bitmap getResultBitmap() {
		return mResultBitmap;
	}

	public int[] getResultData() {
		return (ImageEffectDataMode.BITMAP_DATA_ARRAY != mDataMode ? null : mResultData);
	}

	/**
	 * The three isUses checks compare against the single stored mode, so exactly one is true
	 * unless setEffectMode received null.
	 */
	public boolean isUsesAlternativeMode() {
		return ImageEffectMode.ALTERNATIVE == getEffectMode();
	}

	public boolean isUsesDefaultMode() {
		return ImageEffectMode.DEFAULT == getEffectMode();
	}

	public boolean isUsesFastPreviewMode() {
		return ImageEffectMode.FAST_PREVIEW == getEffectMode();
	}

	public boolean isUsesFieldBlur() {
		return mUsesFieldBlur;
	}

	public boolean isUsesHistogramEqualization() {
		return mUsesHistogramEqualization;
	}

	public void setEffectMode(ImageEffectMode mode) {
		mEffectMode = mode;
	}

	public void setFieldBlurAmount(float fieldBlurAmount) {
		mFieldBlurAmount = fieldBlurAmount;
	}

	public void setFieldBlurFocusArea(RotatedRect focusArea) {
		mFieldBlurFocusArea = focusArea;
	}

	public void setJpegQuality(int jpegQuality) {
		mJpegQuality = jpegQuality;
	}

	public void setRandomSeed(int randomSeed) {
		mRandomSeed = randomSeed;
	}

	public void setResourcesDirectory(File resourcesDirectory) {
		mResourcesDirectory = resourcesDirectory;
	}

	public void setUsesAlternativeMode() {
		setEffectMode(ImageEffectMode.ALTERNATIVE);
	}

	public void setUsesDefaultMode() {
		setEffectMode(ImageEffectMode.DEFAULT);
	}

	public void setUsesFastPreviewMode() {
		setEffectMode(ImageEffectMode.FAST_PREVIEW);
	}

	public void setUsesFieldBlur(boolean usesFieldBlur) {
		mUsesFieldBlur = usesFieldBlur;
	}

	public void setUsesHistogramEqualization(boolean usesHistogramEqualization) {
		mUsesHistogramEqualization = usesHistogramEqualization;
	}

}
