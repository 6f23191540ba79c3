/*
 * Background task that writes the standard thumbnail through the service and then, on the main
 * thread, tells each non-null listener whether it succeeded. Subclasses change the output by
 * overriding createThumbnail. isRunning lets the service refuse a second start while a task is
 * pending or running.
 */
package ymst.android.sylalix.service;

import android.os.AsyncTask;

class ThumbnailTask extends AsyncTask<Void, Void, Boolean> {
    final ThumbnailManagerService service;

    ThumbnailTask(ThumbnailManagerService managerService) {
        super();
        this.service = managerService;
    }

    protected Boolean createThumbnail(Void... params) {
        return service.createStandardThumbnail();
    }

    /**
     * Only runs from onPostExecute, so a cancelled task notifies no listener.
     */
    protected void onThumbnailResult(Boolean success) {
        for (ThumbnailCallback listener : service.listeners) {
            if (listener != null) {
                if (success) {
                    listener.onThumbnailReady();
                } else {
                    listener.onFailed();
                }
            }
        }
    }

    public boolean isRunning() {
        return getStatus() != Status.FINISHED && !isCancelled();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return createThumbnail(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onThumbnailResult(success);
    }
}
