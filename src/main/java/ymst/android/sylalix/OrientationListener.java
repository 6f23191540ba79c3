/*
 * Keeps TakePictureMain.lastOrientation in step with the device. Each sensor reading other than
 * ORIENTATION_UNKNOWN is passed through TakePictureMain.normalizeRotation and stored, with a log
 * line when the value changes.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.view.OrientationEventListener;

import ymst.android.sylalix.util.Logger;

class OrientationListener extends OrientationEventListener {

    final TakePictureMain main;

    OrientationListener(final TakePictureMain activity, final Context c) {
        super(c);
        main = activity;
    }

    @Override
    public void onOrientationChanged(final int orientation) {
        // Readings are dropped while isCapturing is set, so the stored orientation stays fixed
        // during a capture.
        if (orientation != ORIENTATION_UNKNOWN && !main.isCapturing) {
            int normalized = TakePictureMain.normalizeRotation(orientation);

            if (main.lastOrientation != normalized) {
                Logger.log("Orientation changed " + main.lastOrientation + " to " + normalized);
                main.lastOrientation = normalized;
            }
        }
    }

}
