package ymst.android.sylalix;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * After a filter is applied, refreshes the preview, hides the loading view and fades tiltArea to
 * alpha 0 over 100 ms.
 */
class PhotoEditorHideRunnable implements Runnable {

    final PhotoEditorServiceCallback owner;

    PhotoEditorHideRunnable(final PhotoEditorServiceCallback self) {
        owner = self;
    }

    @Override
    public void run() {
        owner.activity.updatePreview();
        owner.activity.loadingView.setVisibility(View.GONE);
        ObjectAnimator.ofFloat(owner.activity.tiltArea, "alpha", 0.0f).setDuration(100).start();
    }

}
