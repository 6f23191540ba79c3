/*
 * Posted from PhotoEditorServiceCallback.onFailed. It hides the loading view and fades tiltArea to
 * alpha 0 over 100 ms, without refreshing the preview.
 */
package ymst.android.sylalix;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

class PhotoEditorFadeRunnable implements Runnable {

    final PhotoEditorServiceCallback owner;

    PhotoEditorFadeRunnable(final PhotoEditorServiceCallback self) {
        owner = self;
    }

    @Override
    public void run() {
         owner.activity.loadingView.setVisibility(View.GONE);
         ObjectAnimator.ofFloat(owner.activity.tiltArea, "alpha", 0.0f).setDuration(100).start();
    }

}
