/*
 * Keeps the bound thumbnail service on GalleryPickerActivity. If a pick result was saved in
 * dataIntent before binding, it is handled once the service exists.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import ymst.android.sylalix.service.ServiceBinder;

class GalleryServiceConnection implements ServiceConnection {

    final GalleryPickerActivity activity;

    GalleryServiceConnection(final GalleryPickerActivity self) {
        activity = self;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.thumbnailService = binder.getService();
        // replays a result that arrived before the service was bound
        if (activity.dataIntent != null) {
            // Replayed with request code 0 and RESULT_OK, so onActivityResult handles it the same
            // way as a live result. This runs only when dataIntent is non-null.
            activity.onActivityResult(0, Activity.RESULT_OK, activity.dataIntent);
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
    }

}
