/*
 * Turns a thumbnail tap into a new filter job on the editor activity. The chosen id is saved to
 * preferences, the frame button and highlight are updated, the loading view is shown, and the
 * thumbnail service restarts its filter task for that id. Last, the strip's scroll position is
 * stored. All state read and written lives on the activity.
 */
package ymst.android.sylalix;

import android.view.View;

import ymst.android.sylalix.filter.FilterUtils;
import ymst.android.sylalix.util.Logger;

/**
 * Handles a tap on a filter thumbnail. The view id doubles as the filter id.
 */
class FilterThumbnailClickListener implements View.OnClickListener {

    /**
     * The editor whose fields and methods every tap reads and changes.
     */
    final PhotoEditorActivity activity;

    FilterThumbnailClickListener(final PhotoEditorActivity self) {
        activity = self;
    }

    @Override
    public void onClick(final View v) {
        // Taps are ignored while processing is set.
        if (activity.processing) {
            Logger.log("onClick: mIsProcessing(ignored)");
        } else {
            // Clears any additional effect, so a later onThumbnailReady applies this filter.
            activity.additionalEffectId = -1;

            int id = v.getId();
            Logger.log("child.setOnClickListener: id=" + id);
            // Saved before any task starts, so the choice is kept even when the service is null.
            FilterUtils.saveLastFilter(activity.preferences, id);
            activity.updateFrameButton(id);
            activity.highlightThumbnail(id);
            activity.loadingView.setVisibility(View.VISIBLE);
            // The random seed is reset for the new filter job.
            activity.editState.setRandomSeed(0);
            // With no service, the choice is saved and shown but no filter task starts.
            if (activity.thumbnailService != null) {
                // A running task is cancelled first, so only the newest filter's task keeps going.
                if (activity.thumbnailService.isTaskRunning()) {
                    activity.thumbnailService.cancelTasks();
                }
                activity.thumbnailService.startFilterTask(id);
            }

            // Only taps accepted while not processing save the offset.
            int x = activity.thumbsScrollView.getScrollX();
            Logger.log("initViews OnClickListener: last offset = " + x);
            activity.saveLastOffset(x);
        }
    }

}
