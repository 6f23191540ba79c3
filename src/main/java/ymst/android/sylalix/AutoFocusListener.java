/*
 * Handles the camera's autofocus result by writing shared state on the TakePictureMain activity.
 * On success it sets afState 2, the affirmative indicator and pendingFocusCount 1; on failure it
 * sets afState 3, the negative indicator and pendingFocusCount 2. It then starts a
 * ClearFocusThread that blanks the indicator later. It may also play a beep, and it runs a snap
 * that was queued while focusing.
 */
package ymst.android.sylalix;

import android.hardware.Camera;
import android.media.ToneGenerator;
import android.os.Handler;

import com.thebitcellar.android.sylalix.classic.R;

import ymst.android.sylalix.util.Logger;

class AutoFocusListener implements Camera.AutoFocusCallback {

    final TakePictureMain main;

    AutoFocusListener(final TakePictureMain activity) {
        main = activity;
    }

    @Override
    public void onAutoFocus(final boolean success, final Camera camera) {
        Logger.log("AutoFocusCallback: AF success is = " + Boolean.toString(success));
        // Cleared first, so other code sees focusing as finished before any snap below runs.
        main.isAutoFocusing = false;

        if (success) {
            main.afState = 2;
            main.focusIndicator.setImageResource(R.drawable.focus_area_affirmative);
            main.pendingFocusCount = 1;
        } else {
            main.afState = 3;
            main.focusIndicator.setImageResource(R.drawable.focus_area_negative);
            main.pendingFocusCount = 2;
        }

        // clears the focus indicator after a delay
        main.handler = new Handler();
        // The Handler is created on the thread running this callback and must be stored in
        // main.handler before the thread starts, because ClearFocusThread posts through that
        // field.
        main.autoFocusThread = new ClearFocusThread(main);
        main.autoFocusThread.start();

        // When the focus key is not held, afState is set back to 0 here.
        if (!main.isKeyFocusHeld) {
            if (main.snapPending) {
                main.afState = 0;
                Logger.log("AutoFocusCallback: debug");
            } else if (main.isKeyFocusHeld) {
                Logger.log("AutoFocusCallback: debug2");
            } else {
                main.afState = 0;
                Logger.log("AutoFocusCallback: debug3");
            }

            // The beep needs all four conditions. With the default "autofocus_sound" value of 1
            // there is no beep; only a stored 0 turns it on.
            if (main.toneGenerator != null && success && !main.snapPending
                    && main.prefs.getInt("autofocus_sound", 1) == 0) {
                main.toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
            }
        }

        // The flag is cleared before doSnap so the queued snap fires only once.
        if (main.snapPending) {
            main.snapPending = false;
            main.doSnap();
        }
    }

}
