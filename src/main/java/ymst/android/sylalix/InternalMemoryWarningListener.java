/*
 * Positive-button listener for the low-internal-memory dialog from
 * StorageCheckActivity.ensureMemory. Its onClick takes no action of its own.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

class InternalMemoryWarningListener implements DialogInterface.OnClickListener {

    final StorageCheckActivity activity;

    InternalMemoryWarningListener(final StorageCheckActivity self) {
        activity = self;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }

}
