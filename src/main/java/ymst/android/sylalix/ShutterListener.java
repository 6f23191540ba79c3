/*
 * Shutter callback for TakePictureMain that only logs when the camera fires. The stored activity
 * is not read here.
 */
package ymst.android.sylalix;

import android.hardware.Camera;

import ymst.android.sylalix.util.Logger;

class ShutterListener implements Camera.ShutterCallback {

    final TakePictureMain main;

    ShutterListener(final TakePictureMain activity) {
        main = activity;
    }

    @Override
    public void onShutter() {
        Logger.log("mShutterCallback onShutter");
    }

}
