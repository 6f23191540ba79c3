/*
 * Binds TakePictureMain to the thumbnail service. On connection the binder is cast to
 * ServiceBinder and its service is stored in main.thumbnailService. Disconnection leaves that
 * field as it was.
 */
package ymst.android.sylalix;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import ymst.android.sylalix.service.ServiceBinder;

class CameraServiceConnection implements ServiceConnection {

    final TakePictureMain main;

    CameraServiceConnection(final TakePictureMain activity) {
        main = activity;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        // Throws ClassCastException if the bound service returns some other IBinder type.
        ServiceBinder binder = (ServiceBinder) service;
        main.thumbnailService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
    }

}
