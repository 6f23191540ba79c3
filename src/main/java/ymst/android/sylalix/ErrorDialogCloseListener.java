/*
 * Click listener that asks its GalleryPickerErrorDialogActivity to close the dialog through
 * closeDialog.
 */
package ymst.android.sylalix;

import android.view.View;

class ErrorDialogCloseListener implements View.OnClickListener {

    final GalleryPickerErrorDialogActivity activity;

    ErrorDialogCloseListener(final GalleryPickerErrorDialogActivity self) {
        activity = self;
    }

    @Override
    public void onClick(final View v) {
        activity.closeDialog();
    }

}
