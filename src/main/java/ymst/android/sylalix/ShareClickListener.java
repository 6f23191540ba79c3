/*
 * On click it asks the chooser activity to build an intent for the stored package and class, and
 * starts it. If no activity matches, it shows a short toast, and it finishes the chooser in both
 * cases.
 */
package ymst.android.sylalix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.thebitcellar.android.sylalix.classic.R;

import ymst.android.sylalix.util.ToastUtils;

/**
 * Launches the chosen share target, the activity stored by package and class name.
 */
class ShareClickListener implements View.OnClickListener {

    final CustomApplicationChooserActivity activity;

    final String packageName;

    final String className;

    ShareClickListener(final CustomApplicationChooserActivity self, final String pkgName, final String clsName) {
        activity = self;
        packageName = pkgName;
        className = clsName;
    }

    @Override
    public void onClick(final View v) {
        Intent intent = activity.createComponentIntent(packageName, className);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(activity.getApplicationContext(), R.string.dialog_share_noclient, Toast.LENGTH_SHORT);
        }
        // Runs whether or not the launch worked, so the chooser closes even after the toast.
        activity.finish();
    }

}
