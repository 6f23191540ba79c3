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
	 * Fixed names in the shared temp directory, so every instance points at the same two files.
	 */
	private File thumbnailFile = new File(TempFiles.getTempDirectory(),
			"lothumb.jpg");
	private File scaledFile = new File(TempFiles.getTempDirectory(),
			"scaled.jpg");
	private int orientation = 0;
	private int rotation = 0;
	private boolean mirrored = false;
	private File sourceFile = null;
	private boolean trimmed = false;
	private boolean exported = false;
	private boolean saved = false;

	public int getRotation() {
		return rotation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void loadState(SharedPreferences sharedPreferences,
			FilterUtils filters) {
		FilterUtils.saveLastFilter(sharedPreferences,
				filters.getDefaultFilter());
		setOrientation(FilterUtils.getLastFilter(sharedPreferences));
		// An absent key means not square.
		setSquareAspect(sharedPreferences.getBoolean("is_square_aspect", false));
		setLocked(FilterUtils.isFrameEnabled(sharedPreferences));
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

	/**
	 * Unlike addRotation, this stores the value without reducing it modulo 360.
	 */
	public void setRotation(int newRotation) {
		rotation = newRotation;
	}

	public File getThumbnailFile() {
		return thumbnailFile;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Java's % keeps the sign of the dividend, so results stay within -359 to 359. For example,
	 * 270 + 180 gives 90, while -90 stays -90.
	 */
	public void addRotation(int i) {
		rotation += i;
		rotation %= 360;
	}

	public void setTrimmed(boolean trimmed) {
		this.trimmed = trimmed;
	}

	/**
	 * sampleSize stays 0, and cropRect, rotatedRect and sourceFile stay null, until their setters
	 * run.
	 */
	private int sampleSize;
	private boolean squareAspect;

	private Rect cropRect;

	private boolean locked;

	private RotatedRect rotatedRect;

	public void setSampleSize(int size) {
		sampleSize = size;
	}

	public boolean isSquareAspect() {
		return squareAspect;
	}

	public boolean isMirrored() {
		return mirrored;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setExported(boolean exported) {
		this.exported = exported;
	}

	public boolean isTrimmed() {
		return trimmed;
	}

	public int getSampleSize() {
		return sampleSize;
	}

	public Rect getCropRect() {
		return cropRect;
	}

	public boolean isSaved() {
		return saved;
	}

	public File getScaledFile() {
		return scaledFile;
	}

	public boolean isExported() {
		return exported;
	}

	public RotatedRect getRotatedRect() {
		return rotatedRect;
	}

}
