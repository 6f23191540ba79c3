/*
 * Handles clicks on the on-screen AF button by starting an autofocus run on the shared camera
 * activity.
 */
package ymst.android.sylalix;

import android.view.View;

import ymst.android.sylalix.util.Logger;

/**
 * 画面上のAFボタン用のListenerクラスです。
 * 
 */
class AfButtonListener implements View.OnClickListener {
	final TakePictureMain activity;

	AfButtonListener(TakePictureMain activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A click while an autofocus is running is only logged and starts nothing.
		if (activity.isAutoFocusing) {
			Logger.log("mOnScreenAfButtonListener: mIsAfProcessing=true");
		} else {
			activity.isKeyFocusHeld = false;
			activity.afState = 0;
			activity.initToneGenerator();
			activity.doAf();
		}
	}
}
