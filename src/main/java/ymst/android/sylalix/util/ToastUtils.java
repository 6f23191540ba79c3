package ymst.android.sylalix.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
	/**
	 * Shared across all calls so that each new toast can cancel the previous one.
	 */
	private static Toast toast = null;
	public static void showToast(Context context, int resId, int length) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, resId, length);
		toast.show();
	}
}
