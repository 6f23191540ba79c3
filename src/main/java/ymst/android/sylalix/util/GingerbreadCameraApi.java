package ymst.android.sylalix.util;

import android.hardware.Camera;

/**
 * From level 9 the real camera count is used. Negative ids are passed straight to Camera.open.
 */
class GingerbreadCameraApi extends FroyoCameraApi {
	@Override
	public int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}
	
	@Override
	public Camera openCamera(int cameraId) {
		// Fall back to the first camera for an out-of-range id.
		if (cameraId >= Camera.getNumberOfCameras()) {
			Logger.log("cameraId >= numberOfCameras!");
			return Camera.open(0);
		}
		return Camera.open(cameraId);
	}
}
