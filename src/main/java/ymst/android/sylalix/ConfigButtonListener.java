/*
 * Opens the Config settings screen when the settings button is clicked, starting it from the
 * camera activity with an explicit intent.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

/**
 * 設定ボタン用のListenerクラスです。
 * 
 */
class ConfigButtonListener implements View.OnClickListener {
	final TakePictureMain activity;

	ConfigButtonListener(TakePictureMain activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent(activity, Config.class);
		activity.startActivity(intent);
	}
}
