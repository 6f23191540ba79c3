/*
 * Runs the self-timer for TakePictureMain. onPreExecute shows the guidance overlay with the 5- or
 * 10-second icon. doInBackground spins until timerMode seconds pass or the wait is stopped.
 * onPostExecute focuses and snaps only when the timer ran out and the activity is not in the
 * background, and it hides the overlay in both cases.
 */
package ymst.android.sylalix;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

import com.thebitcellar.android.sylalix.classic.R;

import ymst.android.sylalix.util.Logger;

class TimerShotTask extends AsyncTask<Void, Void, Integer> {

    final TakePictureMain main;

    TimerShotTask(final TakePictureMain activity) {
        main = activity;
    }

    @Override
    protected void onPreExecute() {
        main.timerGuidanceLayout.setVisibility(View.VISIBLE);
        // Only a timerMode of 5 picks the 5-second icon; every other value shows the 10-second
        // one.
        if (main.timerMode == 5) {
            main.timerImage.setImageResource(R.drawable.finder_overlay_icon_timer_5sec);
        } else {
            main.timerImage.setImageResource(R.drawable.finder_overlay_icon_timer_10sec);
        }

        BitmapDrawable bm = (BitmapDrawable) main.timerImage.getDrawable();
        bm.setAntiAlias(true);
    }

    @Override
    protected Integer doInBackground(final Void... params) {
        long startTime = SystemClock.uptimeMillis();
        // Seconds to milliseconds, for example 5 gives 5000.
        long limit = main.timerMode * 1000;
        boolean bReady = false;

        // busy-waits until the timer expires or the shot is cancelled
        while (true) {
            if (Thread.interrupted()) {
                Logger.log("TimerShotTask doInBackground: interrupted");
                break;
            }

            if (isCancelled()) {
                Logger.log("TimerShotTask doInBackground: cancelled");
                break;
            }

            // Set by the activity's back handling; it stops the countdown, which then returns 1.
            if (main.backPressHandled) {
                break;
            }

            long now = SystemClock.uptimeMillis();
            // Strictly greater, so a 5-second timer fires only after more than 5000 ms.
            if (now > startTime + limit) {
                bReady = true;
                break;
            }

        }

        // 0 means the timer ran out; 1 means it was interrupted, cancelled or stopped by back.
        return bReady ? 0 : 1;
    }

    @Override
    protected void onPostExecute(final Integer result) {
        Logger.newLine();
        if (result == 0 && !main.isInBackground) {
            Logger.log("TimerShotTask: result ok");

            // Clears the held-key flag and resets afState before doAf and doSnap run.
            main.isKeyFocusHeld = false;
            main.afState = 0;
            // doAf starts focusing and doSnap is called right after, with afState already reset to
            // 0.
            main.doAf();
            main.doSnap();
            main.timerGuidanceLayout.setVisibility(View.GONE);
        } else {
            Logger.log("TimerShotTask: result cancelled");
            main.timerGuidanceLayout.setVisibility(View.GONE);
        }
    }

}
