package ymst.android.sylalix;

import android.os.Handler;

import ymst.android.sylalix.filter.FilterUtils;
import ymst.android.sylalix.service.ThumbnailCallback;

/**
 * Reacts to thumbnail service events for the photo editor.
 */
class PhotoEditorServiceCallback implements ThumbnailCallback {

    final PhotoEditorActivity activity;

    PhotoEditorServiceCallback(final PhotoEditorActivity self) {
        activity = self;
    }

    @Override
    public void onThumbnailReady() {
        // A finished thumbnail starts the filter; any running job is stopped first.
        // additionalEffectId -1 means no extra effect, so the last saved filter is applied.
        if (activity.thumbnailService != null) {
            if (activity.thumbnailService.isTaskRunning()) {
                activity.thumbnailService.cancelTasks();
            }
            if (activity.additionalEffectId == -1) {
                int id = FilterUtils.getLastFilter(activity.preferences);
                activity.thumbnailService.startFilterTask(id);
            } else {
                activity.thumbnailService.startAlternateFilterTask(activity.additionalEffectId);
            }
        }
    }

    @Override
    public void onFilterApplied() {
         // A finished filter shows the preview. new Handler() needs a Looper on the calling thread.
         // The view updates run through that handler.
         new Handler().post(new PhotoEditorHideRunnable(this));
    }

    @Override
    public void onFailed() {
        new Handler().post(new PhotoEditorFadeRunnable(this));
    }

}
