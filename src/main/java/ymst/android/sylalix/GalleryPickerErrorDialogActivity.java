/*
 * Shows one of three pick-failure messages, chosen by the picker_error_type extra. It closes on
 * the OK button or the back key. When it was opened for an image shared by another app, it just
 * finishes; otherwise it first brings TakePictureMain to the front.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.thebitcellar.android.sylalix.classic.R;

public class GalleryPickerErrorDialogActivity extends StorageCheckActivity {
    private TextView messageView;
    private TextView okButton;

    private boolean fromOtherApps;

    /**
     * Both close paths run this; with CLEAR_TOP any activities above an existing TakePictureMain
     * are removed.
     */
    final void closeDialog() {
        if (fromOtherApps) {
            finish();
        } else {
            Intent intent = new Intent(this, TakePictureMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_picker_error_dialog);

        okButton = (TextView) findViewById(R.id.gallerypicker_dialog_button_ok);
        okButton.setOnClickListener(new ErrorDialogCloseListener(this));

        messageView = (TextView) findViewById(R.id.gallerypicker_dialog_message);

        Intent intent = getIntent();
        fromOtherApps = intent.getBooleanExtra("is_from_otherapps", false);
        // Type 1 shows unsupported format and 2 shows too small. Type 0, a missing extra or any
        // other value shows the generic failure.
        int errorType = intent.getIntExtra("picker_error_type", 0);
        switch (errorType) {
        case 1:
            messageView.setText(R.string.dialog_imgpick_unsupported_format);
            break;
        case 2:
            messageView.setText(R.string.dialog_imgpick_too_small);
            break;
        default:
            messageView.setText(R.string.dialog_imgpick_failed);
            break;
        }
    }

    /**
     * Back is consumed on key down so the default finish does not run; onKeyUp closes the dialog
     * through closeDialog instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       boolean result = true;
        switch (keyCode)  {
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode)  {
            case KeyEvent.KEYCODE_BACK:
                closeDialog();
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }
}
