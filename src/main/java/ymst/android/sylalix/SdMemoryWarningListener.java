/*
 * Positive-button listener for the low-SD-space dialog from StorageCheckActivity.ensureMemory. Its
 * onClick takes no action of its own.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

class SdMemoryWarningListener implements DialogInterface.OnClickListener {

    final StorageCheckActivity activity;

    SdMemoryWarningListener(final StorageCheckActivity self) {
        activity = self;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }

}
