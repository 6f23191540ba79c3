/*
 * Closes the camera activity on any exit-dialog button, since the which argument is ignored.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final TakePictureMain activity;

	ExitDialogListener(TakePictureMain activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The isFinishing check skips a second finish call.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
