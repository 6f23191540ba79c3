package ymst.android.sylalix;

/**
 * Calls onThumbnailReady on the editor's service listener, which starts the current filter or
 * effect.
 */
class PhotoEditorRunnable implements Runnable {

    final PhotoEditorActivity activity;

    PhotoEditorRunnable(final PhotoEditorActivity self) {
        activity = self;
    }

    @Override
    public void run() {
        activity.serviceListener.onThumbnailReady();
    }

}
