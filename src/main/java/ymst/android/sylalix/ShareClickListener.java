package ymst.android.sylalix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.thebitcellar.android.sylalix.classic.R;

import ymst.android.sylalix.util.ToastUtils;

/**
 * Launches the chosen share target with the stored MIME type and text.
 */
class ShareClickListener implements View.OnClickListener {

    final CustomApplicationChooserActivity activity;

    final String mimeType;

    final String text;

    ShareClickListener(final CustomApplicationChooserActivity self, final String type, final String txt) {
        activity = self;
        mimeType = type;
        text = txt;
    }

    @Override
    public void onClick(final View v) {
        Intent intent = activity.createComponentIntent(mimeType, text);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(activity.getApplicationContext(), R.string.dialog_share_noclient, 0);
        }
        // The chooser closes whether or not the launch succeeded.
        activity.finish();
    }

}
