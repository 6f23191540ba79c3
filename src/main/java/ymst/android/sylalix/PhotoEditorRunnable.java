package ymst.android.sylalix;

/**
 * Calls onFilterApplied on the editor's service listener, which starts the current filter or
 * effect again.
 */
class PhotoEditorRunnable implements Runnable {

    final PhotoEditorActivity activity;

    PhotoEditorRunnable(final PhotoEditorActivity self) {
        activity = self;
    }

    @Override
    public void run() {
        activity.serviceListener.onFilterApplied();
    }

}
