/*
 * Base fragment that passes activity-level calls (service binding, finishing, the content
 * resolver, the calling activity's name) to the host activity while one is attached, and answers
 * the rest from the application context captured in onAttach. While detached, the activity-backed
 * helpers do nothing or return false or null. getSharedPreferences and getSystemService need
 * onAttach to have run, because the stored context stays null until then. The two public tracking
 * getters return null here and are not final, so subclasses may override them.
 */
package ymst.android.sylalix.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import ymst.android.sylalix.StorageCheckActivity;

public class AbstractBaseFragment extends Fragment {
    private Context mApplicationContext;

    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        boolean isBindSucceeded = false;
        if (getActivity() != null) {
            isBindSucceeded = getActivity().bindService(service, conn, flags);
        }
        return isBindSucceeded;
    }

    protected void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Gives null unless the host is a StorageCheckActivity that was started for a result;
     * getCallingActivity returns null otherwise.
     */
    protected String getCallingActivityName() {
        String name = null;
        if (getActivity() != null && getActivity() instanceof StorageCheckActivity) {
            StorageCheckActivity activity = (StorageCheckActivity) getActivity();
            ComponentName componentName = activity.getCallingActivity();
            name = componentName != null ? componentName.getShortClassName() : null;
        }
        return name;
    }

    protected ContentResolver getContentResolver() {
        return getActivity() != null ? getActivity().getContentResolver() : null;
    }

    protected SharedPreferences getSharedPreferences(String name, int mode) {
        return mApplicationContext.getSharedPreferences(name, mode);
    }

    protected Object getSystemService(String name) {
        return mApplicationContext.getSystemService(name);
    }

    public String getTrackingMode() {
        return null;
    }

    public String getTrackingObjectId() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context outlives the activity, so keeping it in a field does not keep a
        // destroyed activity alive.
        this.mApplicationContext = activity.getApplicationContext();
    }

    protected void unbindService(ServiceConnection conn) {
        if (getActivity() != null) {
            getActivity().unbindService(conn);
        }
    }
}
