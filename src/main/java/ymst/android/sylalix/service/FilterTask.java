/*
 * Background task that builds the cropped thumbnail and then applies one effect to it, reporting
 * the outcome to each registered listener on the main thread. Only the first effect type passed to
 * execute is used, and alternateMode picks the secondary effect in applyFilter. It reads the
 * service's settings and listeners directly, so settings must be set before execution.
 */
package ymst.android.sylalix.service;

import android.os.AsyncTask;

class FilterTask extends AsyncTask<Integer, Void, Boolean> {

    final ThumbnailManagerService service;
    private boolean alternateMode;

    public FilterTask(ThumbnailManagerService managerService) {
        super();
        this.service = managerService;
    }

    public FilterTask(ThumbnailManagerService managerService, boolean alternateMode) {
        super();
        this.service = managerService;
        this.alternateMode = alternateMode;
    }

    /**
     * Missing or empty arguments give false without touching any file. A cancel between cropping
     * and filtering also gives false and skips the filter.
     */
    protected Boolean runFilter(Integer... effectTypes) {
        Boolean result;
        if (effectTypes == null || effectTypes.length == 0) {
            result = false;
        } else {
            int effectType = effectTypes[0];
            // Create thumbnail
            boolean success = service.createCroppedThumbnail();
            // Cancel if canceled
            if (isCancelled()) {
                result = false;
            } else {
                if (success) {
                    // Apply filter
                    result = service.applyFilter(service.settings.getThumbnailFile(), effectType, alternateMode);
                } else {
                    result = success;
                }
            }
        }
        return result;
    }

    /**
     * AsyncTask skips onPostExecute for a cancelled task, so listeners get no callback after a
     * cancel.
     */
    protected void onFilterFinished(Boolean success) {
        for (ThumbnailCallback listener : service.listeners) {
            if (listener != null) {
                if (success) {
                    listener.onFilterApplied();
                } else {
                    listener.onFailed();
                }
            }
        }
    }

    /**
     * True while the task is pending or running and not cancelled; the service uses this to refuse
     * a second start.
     */
    public boolean isRunning() {
        return getStatus() != Status.FINISHED && !isCancelled();
    }

    @Override
    protected Boolean doInBackground(Integer... effectTypes) {
        return runFilter(effectTypes);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onFilterFinished(success);
    }
}
