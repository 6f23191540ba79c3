/*
 * Holds the mutable settings of one photo edit: filter index, rotation, mirroring, crop, square
 * aspect, frame, auto-adjust, tilt-shift and random seed. It also holds the source file and two
 * fixed output files in the temp directory. Callers set each field on its own, or restore filter,
 * aspect and frame from SharedPreferences through loadState; the class does no image work itself.
 */
package ymst.android.sylalix.filter;

import android.content.SharedPreferences;
import android.graphics.Rect;

import com.sylalix.darkroom.model.RotatedRect;

import java.io.File;

import ymst.android.sylalix.util.TempFiles;

public class PhotoEditState {

	public PhotoEditState() {
	}

	/**
	 * Both paths are fixed file names inside TempFiles' directory, resolved when the instance is
	 * constructed.
	 */
	private File thumbnailFile = new File(TempFiles.getTempDirectory(),
			"lothumb.jpg");
	private File scaledFile = new File(TempFiles.getTempDirectory(),
			"scaled.jpg");
	private int filterIndex = 0;
	/**
	 * In degrees; setRotation stores any value unchanged, while addRotation keeps its result
	 * within -359 to 359.
	 */
	private int rotation = 0;
	private boolean mirrored = false;
	private File sourceFile = null;
	private boolean autoAdjustEnabled = false;
	private boolean tiltShiftEnabled = false;
	private boolean cropped = false;

	public int getRotation() {
		return rotation;
	}

	public void setFilterIndex(int filterIndex) {
		this.filterIndex = filterIndex;
	}

	public void loadState(SharedPreferences sharedPreferences,
			FilterUtils filters) {
		// saveLastFilter runs before getLastFilter, so the value read below is taken after the
		// default has been stored.
		FilterUtils.saveLastFilter(sharedPreferences,
				filters.getDefaultFilter());
		setFilterIndex(FilterUtils.getLastFilter(sharedPreferences));
		// A missing key gives a non-square aspect.
		setSquareAspect(sharedPreferences.getBoolean("is_square_aspect", false));
		setFrameEnabled(FilterUtils.isFrameEnabled(sharedPreferences));
	}

	public void setCropRect(Rect rect) {
		cropRect = rect;
	}

	public void setRotatedRect(RotatedRect rect) {
		rotatedRect = rect;
	}

	public void setSourceFile(File file) {
		sourceFile = file;
	}

	public void setSquareAspect(boolean squareAspect) {
		this.squareAspect = squareAspect;
	}

	public File getSourceFile() {
		return sourceFile;
	}

	public void setMirrored(boolean checked) {
		mirrored = checked;
	}

	public void setRotation(int newRotation) {
		rotation = newRotation;
	}

	public File getThumbnailFile() {
		return thumbnailFile;
	}

	public void setFrameEnabled(boolean frameEnabled) {
		this.frameEnabled = frameEnabled;
	}

	public void addRotation(int degrees) {
		rotation += degrees;
		// Java's % keeps the sign of the dividend, so 270 + 180 = 450 becomes 90, while 0 - 90
		// stays -90 rather than becoming 270.
		rotation %= 360;
	}

	public void setAutoAdjustEnabled(boolean autoAdjustEnabled) {
		this.autoAdjustEnabled = autoAdjustEnabled;
	}

	/**
	 * randomSeed stays 0, and cropRect, rotatedRect and sourceFile stay null, until their setters
	 * run.
	 */
	private int randomSeed;
	private boolean squareAspect;

	private Rect cropRect;

	private boolean frameEnabled;

	private RotatedRect rotatedRect;

	public void setRandomSeed(int seed) {
		randomSeed = seed;
	}

	public boolean isSquareAspect() {
		return squareAspect;
	}

	public boolean isMirrored() {
		return mirrored;
	}

	public void setCropped(boolean cropped) {
		this.cropped = cropped;
	}

	public boolean isFrameEnabled() {
		return frameEnabled;
	}

	public void setTiltShiftEnabled(boolean tiltShiftEnabled) {
		this.tiltShiftEnabled = tiltShiftEnabled;
	}

	public boolean isAutoAdjustEnabled() {
		return autoAdjustEnabled;
	}

	public int getRandomSeed() {
		return randomSeed;
	}

	public Rect getCropRect() {
		return cropRect;
	}

	public boolean isCropped() {
		return cropped;
	}

	public File getScaledFile() {
		return scaledFile;
	}

	public boolean isTiltShiftEnabled() {
		return tiltShiftEnabled;
	}

	public RotatedRect getRotatedRect() {
		return rotatedRect;
	}

}
