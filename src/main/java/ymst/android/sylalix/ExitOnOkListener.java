/*
 * Dialog button listener that finishes its StorageCheckActivity. ensureSdCard puts it on the
 * no-SD-card dialog's OK button.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

class ExitOnOkListener implements DialogInterface.OnClickListener {

    final StorageCheckActivity activity;

    ExitOnOkListener(final StorageCheckActivity self) {
        activity = self;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
    }

}
