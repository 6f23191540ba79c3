package ymst.android.sylalix;

import android.view.View;

class ShutterButtonListener implements View.OnClickListener {
	final TakePictureMain activity;
	
	ShutterButtonListener(TakePictureMain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// A tap here only opens the import activity.
		activity.openImportActivity();
	}
}
