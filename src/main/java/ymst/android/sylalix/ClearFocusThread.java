/*
 * Waits 2.5 seconds off the UI thread, then posts a ClearFocusRunnable through main.handler to
 * blank the focus indicator.
 */
package ymst.android.sylalix;

class ClearFocusThread extends Thread {

    final TakePictureMain main;

    ClearFocusThread(final TakePictureMain activity) {
        main = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2500L);
        } catch (InterruptedException ex) {
            // If interrupted during the wait, no clear is posted.
            return;
        }

        if (!interrupted()) {
            main.handler.post(new ClearFocusRunnable(this));
        }
    }

}
