/*
 * Takes a picture when the shutter button is clicked, either at once or through the self-timer,
 * unless the storage check blocks it.
 */
package ymst.android.sylalix;

import android.view.View;

import ymst.android.sylalix.util.Logger;

/**
 * 画面上のシャッターボタン用のListenerクラスです。
 * 
 */
class ShutterButtonListener implements View.OnClickListener {
	final TakePictureMain activity;

	ShutterButtonListener(TakePictureMain activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// If ensureSdCard returns false, ensureMemory is skipped and the shot still goes ahead.
		if (activity.ensureSdCard() && !activity.ensureMemory()) {
			Logger.logWarning("mOnScreenShotButtonListener: Out-of-Storage");
		} else if (activity.timerMode == 0) {
			activity.doSnap();
		} else {
			activity.startTimerShotTask();
		}
	}
}
