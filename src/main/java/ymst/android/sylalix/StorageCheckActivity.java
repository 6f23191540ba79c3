/*
 * Base activity with storage checks. ensureSdCard and ensureMemory return true when their check
 * passes. Otherwise they show a non-cancelable dialog and return false right away, without waiting
 * for the user. Its finish override turns repeat calls into no-ops.
 */
package ymst.android.sylalix;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.thebitcellar.android.sylalix.classic.R;

import ymst.android.sylalix.util.DialogHelper;
import ymst.android.sylalix.util.SystemInfo;

public abstract class StorageCheckActivity extends FragmentActivity {
    /**
     * Returns true if the SD card is mounted. Otherwise it shows a dialog whose OK button finishes
     * the activity through ExitOnOkListener.
     */
    protected boolean ensureSdCard() {
        boolean result = false;
        if (SystemInfo.isSdCardMounted()) {
            result = true;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_no_sccard_title);
            builder.setMessage(R.string.dialog_no_sccard_message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.dialog_no_sccard_ok, new ExitOnOkListener(this));
            DialogHelper.show(builder.create());
        }
        return result;
    }

    /**
     * Checks the SD card first, only when it is mounted, and then internal storage. A negative
     * reading skips that warning. For example, 5000 KB free on SD and 1000 KB internal gives the
     * internal warning and false. With 3000 KB on SD, the SD warning shows and internal storage is
     * not checked.
     */
    protected boolean ensureMemory() {
        boolean result = false;
        if (SystemInfo.isSdCardMounted()) {
            long sdAvail = SystemInfo.getSdCardAvailableKb();
            if (sdAvail >= 0 && sdAvail < 4096L) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_memory_warning_title);
                builder.setMessage(R.string.dialog_memory_warning_message_sd);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.dialog_memory_warning_ok, new SdMemoryWarningListener(this));
                DialogHelper.show(builder.create());
                // Returns false after the SD warning, so at most one dialog shows per call.
                return result;
            }
        }

        long internalAvail = SystemInfo.getInternalAvailableKb();
        if (internalAvail >= 0 && internalAvail < 2048L) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_memory_warning_title);
            builder.setMessage(R.string.dialog_memory_warning_message_internal);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.dialog_memory_warning_ok, new InternalMemoryWarningListener(this));
            DialogHelper.show(builder.create());
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void finish() {
        // A second call while already finishing returns here, so super.finish runs once.
        if (isFinishing()) {
            return;
        }
        super.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
