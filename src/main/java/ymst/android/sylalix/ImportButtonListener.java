/*
 * Routes the import button's tap to the activity that owns it; the tapped view is not used.
 */
package ymst.android.sylalix;

import android.view.View;

class ImportButtonListener implements View.OnClickListener {
	final TakePictureMain activity;
	
	ImportButtonListener(TakePictureMain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// A tap here only opens the import activity.
		activity.openImportActivity();
	}
}
