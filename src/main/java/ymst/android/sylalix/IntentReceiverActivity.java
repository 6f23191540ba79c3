/*
 * Accepts an ACTION_SEND share and takes its EXTRA_STREAM as the image URI. It forwards that URI
 * to GalleryPickerActivity flagged as coming from another app, then finishes. Any other action,
 * missing extras or an unusable stream value shows a failure toast and finishes without starting
 * the picker.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.thebitcellar.android.sylalix.classic.R;

import ymst.android.sylalix.util.Logger;
import ymst.android.sylalix.util.ToastUtils;

public class IntentReceiverActivity extends StorageCheckActivity {
    /**
     * Set to 1 only once a non-null URI has been read from the share.
     */
    private int hasFileUri = 0;
    private Uri fileUri = null;

    /**
     * Passes the URI and the from-other-apps flag to the picker; the caller finishes this activity
     * afterwards.
     */
    private void forwardToPicker() {
        Intent intent = new Intent(this, GalleryPickerActivity.class);
        intent.putExtra("is_from_otherapps", true);
        intent.putExtra("uri_from_otherapps", fileUri);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        boolean isFail = false;
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                // The stream may arrive as a Uri or as a String, which is parsed. Any other type,
                // or no value, leaves fileUri null and counts as a failure.
                Object uri = extra.get(Intent.EXTRA_STREAM);
                if (uri instanceof Uri) {
                    fileUri = (Uri) uri;
                } else if (uri instanceof String) {
                    String uriString = (String) uri;
                    fileUri = Uri.parse(uriString);
                }

                if (fileUri != null) {
                    Logger.log("fileUri: " + fileUri.toString());
                    hasFileUri = 1;
                } else {
                    isFail = true;
                }
            } else {
                isFail = true;
            }
        } else {
            isFail = true;
        }

        // Both checks lead to the same failure toast.
        if (isFail || hasFileUri == 0) {
            Logger.logWarning("invalid intent");
            ToastUtils.showToast(getApplicationContext(), R.string.toast_intent_handle_failed,
                    Toast.LENGTH_SHORT);
            finish();
            return;
        }

        // hand the shared image over to the picker
        forwardToPicker();
        finish();
    }
}
