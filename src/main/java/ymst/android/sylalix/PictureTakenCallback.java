/*
 * Receives the captured image bytes from the camera, keeps them on the activity as jpegData and
 * starts loading the photo; with no data the activity is closed instead.
 */
package ymst.android.sylalix;

import android.hardware.Camera;

import ymst.android.sylalix.util.Logger;

/**
 * PictureCallbackの実装クラスです。
 * 
 */
class PictureTakenCallback implements Camera.PictureCallback {
	final TakePictureMain activity;

	PictureTakenCallback(TakePictureMain activity) {
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Logger.log("PictureCallback: mPictureCallback");
		// The focus indicator is cleared in both branches.
		activity.focusIndicator.setImageDrawable(null);
		if (data != null) {
			Logger.log("PictureCallback: data.length = " + data.length);
			activity.jpegData = data;
			activity.startPhotoLoad();
		} else {
			Logger.logWarning("PictureCallback: data is null");
			activity.finish();
		}
	}

}
