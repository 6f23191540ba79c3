/*
 * Removes the focus indicator's image when ClearFocusThread posts it to main.handler.
 */
package ymst.android.sylalix;

class ClearFocusRunnable implements Runnable {

    final ClearFocusThread thread;

    ClearFocusRunnable(final ClearFocusThread self) {
        thread = self;
    }

    @Override
    public void run() {
        thread.main.focusIndicator.setImageDrawable(null);
    }

}
