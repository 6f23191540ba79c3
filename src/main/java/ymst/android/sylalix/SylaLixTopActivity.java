/*
 * Launcher trampoline: it brings TakePictureMain to the front with NEW_TASK and CLEAR_TOP, then
 * finishes without showing any layout of its own.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SylaLixTopActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, TakePictureMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
