/*
 * Turns a tap into a camera reopen with a flash toggle pending on the activity.
 */
package ymst.android.sylalix;

import android.view.View;

class FlashModeToggleListener implements View.OnClickListener {

    /**
     * The activity whose flag and reopenCamera the tap drives.
     */
    final TakePictureMain main;

    FlashModeToggleListener(final TakePictureMain activity) {
        main = activity;
    }

    @Override
    public void onClick(final View v) {
        // The flag is set before reopening so the reopened camera sees the flash toggle request.
        main.flashToggleRequested = true;
        main.reopenCamera();
    }

}
