/*
 * Switches between front and back camera by flipping the stored is_front_camera flag and reopening
 * the camera.
 */
package ymst.android.sylalix;

import android.view.View;

/**
 * 「フロントカメラ切り替え」ボタン用のListenerクラスです。
 * 
 */
class FrontCameraToggleListener implements View.OnClickListener {
	final TakePictureMain activity;

	FrontCameraToggleListener(TakePictureMain activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// commit() writes the flag synchronously, before reopenCamera runs.
		activity.prefs.edit().putBoolean("is_front_camera", !activity.isFrontCamera())
				.commit();
		activity.reopenCamera();
	}
}
