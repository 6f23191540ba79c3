/*
 * Toggles the square aspect: the stored is_square_aspect flag is flipped, applied to the activity,
 * then committed.
 */
package ymst.android.sylalix;

import android.view.View;

/**
 * 「正方形サイズ切り替え」ボタン用のListenerクラスです。
 * 
 */
class SquareAspectToggleListener implements View.OnClickListener {
	final TakePictureMain activity;

	SquareAspectToggleListener(TakePictureMain activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A missing flag counts as false, so the first click turns square on.
		boolean isSquare = activity.prefs.getBoolean("is_square_aspect", false);
		activity.setAspectSquare(!isSquare);
		activity.prefs.edit().putBoolean("is_square_aspect", !isSquare).commit();
	}
}
