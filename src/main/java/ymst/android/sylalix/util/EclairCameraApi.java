/*
 * Supplies the base camera behaviour inherited by every other subclass. It reports one camera and
 * opens the default one. It chooses 4:3 preview and picture sizes from the supported lists and
 * reads focus and flash settings, returning null or false for null inputs.
 */
package ymst.android.sylalix.util;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.Display;

import java.util.List;

class EclairCameraApi extends CameraApi {

	@Override
	public int getNumberOfCameras() {
		// Fixed at one; GingerbreadCameraApi overrides it with Camera.getNumberOfCameras().
		return 1;
	}
	
	@Override
	public Camera openCamera(int cameraId) {
		Logger.log("CameraId != 1. not supported in Eclair/Froyo");
		// cameraId is ignored, so every id opens the same default camera.
		return Camera.open();
	}

	@Override
	public Size getOptimalPreviewSize(Activity mainActivity, Parameters parameters) {
		Size optimalSize = null;
		// Null inputs return before the display is queried.
		if (parameters == null || mainActivity == null) {
			return null;
		}
		else {
			final double ASPECT_TOLERANCE = 0.001;
			// Only 4:3 sizes pass: 640x480 gives 1.3333 and is kept, while 800x480 gives 1.667 and
			// is skipped.
			double targetRatio = 4.0 / 3.0;
			double minDiff = Double.MAX_VALUE;
			Display display = mainActivity.getWindowManager().getDefaultDisplay();

			// Simple surface ortho mode.
			int targetHeight = Math.min(display.getHeight(), display.getWidth());

			// alt. surface ortho mode
			if (targetHeight <= 0) {
				// Reached only when the smaller display side is zero or negative.
				targetHeight = display.getHeight();
			}

			Size bestSize = null;
			// This current size is returned when no supported size is 4:3.
			optimalSize = parameters.getPreviewSize();
			List<Size> sizes = parameters.getSupportedPreviewSizes();
			// A null list returns null even though the current size was already read.
			if (sizes == null) {
				return null;
			}
			for (Size size : sizes) {
				double ratio = (double) size.width / size.height;
				Logger.log("getOptimalPreviewSize: searching.. h=" + size.height + ", w=" + size.width);
				if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
					continue;
				}
				// Strict less-than keeps the first of equally close heights; with target 480,
				// 640x480 (diff 0) beats any later 480-high size.
				if (Math.abs(size.height - targetHeight) < minDiff) {
					bestSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}

			// No size matches the aspect ratio: keep the current preview size.
			if (bestSize == null) {
				Logger.logDebug("No preview size match the aspect ratio");
			}
			else {
				optimalSize = bestSize;
			}
		}
		
		if (optimalSize == null) {
			Logger.log("getOptimalPreviewSize: optimal preview size cannot be determined");
		}
		else {
			Logger.log("getOptimalPreviewSize: optimal size is h=" + optimalSize.height + ", w=" + optimalSize.width);
		}
		return optimalSize;
	}

	@Override
	public Size getOptimalPictureSize(Parameters parameters, int targetWidth) {
		Size optimalSize = null;
		if (parameters == null) {
			return null;
		}
		else {
			Logger.log("targetWidth=" + targetWidth);
			// maxSizeWidth and maxSizeHeight always mirror optimalSize and stay zero until a size
			// is chosen.
			int actualHeight = 0, actualWidth = 0;
			int maxSizeHeight = 0, maxSizeWidth = 0;
			final double ASPECT_TOLERANCE = 0.001;

			List<Size> sizes = parameters.getSupportedPictureSizes();
			if (sizes == null) {
				return null;
			}
			else {
				for (Size psize : sizes) {
					actualHeight = psize.height;
					actualWidth = psize.width;
					double ratio = (double) actualWidth / actualHeight;
					
					Logger.log("getOptimalPictureSize: searching.. h=" + actualHeight + ", w=" + actualWidth);
					if (Math.abs(ratio - 4.0 / 3.0) > ASPECT_TOLERANCE) {
						continue;
					}
					
					// Prefer the smallest width at or above the target; until one is found, take the widest.
					if (maxSizeWidth >= targetWidth) {
						// Trace with target 1000 and 4:3 widths 640, 2048, 1280: 640 is taken,
						// then 2048 as wider, then 1280 since it is narrower yet still at least
						// 1000.
						if (actualWidth < maxSizeWidth && actualWidth >= targetWidth) {
							optimalSize = psize;
							maxSizeHeight = actualHeight;
							maxSizeWidth = actualWidth;
						}
					} else {
						if (actualWidth > maxSizeWidth) {
							optimalSize = psize;
							maxSizeHeight = actualHeight;
							maxSizeWidth = actualWidth;
						}
					}
				}
			}
			
			// Runs only when no 4:3 size exists; the max fields are still zero, so the largest
			// pixel area wins, and the first size wins a tie.
			if (optimalSize == null) {
				Logger.log("failed to search optimal picture size. use max size");
				for (Size psize : sizes) {
					actualHeight = psize.height;
					actualWidth = psize.width;
					Logger.log("getOptimalPictureSize: searching biggest size.. h=" + actualHeight + ", w=" + actualWidth);
					if (actualHeight * actualWidth > maxSizeHeight * maxSizeWidth) {
						optimalSize = psize;
						maxSizeHeight = actualHeight;
						maxSizeWidth = actualWidth;
					}
				}
			}
		}
		
		if (optimalSize == null) {
			Logger.log("getOptimalPictureSize: optimal picture size cannot be determined");
		}
		else {
			Logger.log("getOptimalPictureSize: determined size is h=" + optimalSize.height + ", w=" + optimalSize.width);
		}
		return optimalSize;
	}
	
	@Override
	public boolean isFocusModeSupported(Parameters parameters, String focusMode) {
		boolean ret = false;
		if (parameters != null) {
			List<String> ls = parameters.getSupportedFocusModes();
			if (ls == null) {
				Logger.log("isThisFocusModeSupported: ls is null");
			}
			else {
				for (String l : ls) {
					// No break, so the result is true when any entry equals focusMode.
					if (l.equals(focusMode)) {
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	@Override
	public String getFocusMode(Parameters parameters) {
		String ret = null;
		if (parameters != null) {
			Logger.log("getFocusMode = " + parameters.getFocusMode());
			ret = parameters.getFocusMode();
		}
		return ret;
	}

	@Override
	public String getFlashMode(Parameters parameters) {
		// Null parameters give null; otherwise the value comes straight from Parameters.
		String ret = null;
		if (parameters != null) {
			ret = parameters.getFlashMode();
		}
		return ret;
	}
	
	@Override
	public List<String> getSupportedFlashModes(Parameters parameters) {
		List<String> ret = null;
		if (parameters != null) {
			ret = parameters.getSupportedFlashModes();
		}
		return ret;
	}
}
