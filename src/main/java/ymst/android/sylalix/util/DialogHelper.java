/*
 * Static wrapper for AlertDialog.show; a null dialog throws NullPointerException.
 */
package ymst.android.sylalix.util;

import android.app.AlertDialog;

public final class DialogHelper {
	public static void show(AlertDialog dialog) {
		dialog.show();
	}
}
