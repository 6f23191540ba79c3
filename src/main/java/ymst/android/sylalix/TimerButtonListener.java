/*
 * Cycles the self-timer setting on each click and swaps the button image to match the new value.
 */
package ymst.android.sylalix;

import android.view.View;

import com.thebitcellar.android.sylalix.classic.R;

/**
 * タイマー切替ボタン用のListenerクラスです。
 * 
 */
class TimerButtonListener implements View.OnClickListener {
	final TakePictureMain activity;

	TimerButtonListener(TakePictureMain activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The order is 0, 5, 10, then back to 0; any value other than 0 or 5 also resets to 0.
		if (activity.timerMode == 0) {
			activity.timerMode = 5;
			activity.timerButton.setImageResource(R.drawable.action_bar_button_image_timer_5sec_rotated);
		} else if (activity.timerMode == 5) {
			activity.timerMode = 10;
			activity.timerButton.setImageResource(R.drawable.action_bar_button_image_timer_10sec_rotated);
		} else {
			// Resetting to 0 turns the timer off, so ShutterButtonListener then calls doSnap at
			// once.
			activity.timerMode = 0;
			activity.timerButton.setImageResource(R.drawable.action_bar_button_image_timer_off_rotated);
		}
	}
}
