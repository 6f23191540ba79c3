package ymst.android.sylalix;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.lang.ref.WeakReference;

import ymst.android.sylalix.util.Logger;

/**
 * Asks the media scanner to register a saved picture.
 */
class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Held weakly so a pending scan does not keep a closed activity alive.
     */
    private WeakReference<PhotoEditorActivity> activityRef;

    private String filePath;

    private String mimeType;

    private MediaScannerConnection scanner;

    /**
     * Constructs a new MediaScanNotifier.
     *
     * @param activity parent activity
     * @param filepath picture file path
     * @param type MIME type of the picture
     */
    public MediaScanNotifier(final PhotoEditorActivity activity, final String filepath, final String type) {
        Context context = activity.getApplicationContext();
        activityRef = new WeakReference<PhotoEditorActivity>(activity);
        filePath = filepath;
        mimeType = type;
        // Connects at once. The scan starts in onMediaScannerConnected when the connection is up.
        scanner = new MediaScannerConnection(context, this);
        scanner.connect();
    }

    /**
     * Asks the media scanner to scan the file.
     */
    @Override
    public void onMediaScannerConnected() {
        Logger.newLine();
        scanner.scanFile(filePath, mimeType);
    }

    @Override
    public void onScanCompleted(final String path, final Uri uri) {
        // Clears processing on the activity if it still exists. The post screen opens only when
        // the scanner returned a URI.
        Logger.newLine();
        try {
            PhotoEditorActivity activity = activityRef.get();
            if (activity != null) {
                activity.processing = false;

                if (uri != null) {
                    Logger.log("success. url=" + uri.toString());
                    activity.shareOrReturnToCamera(uri);
                }
            }
        } finally {
            // The connection is always released in finally, even if the activity code throws.
            scanner.disconnect();
            scanner = null;
        }
    }
}
