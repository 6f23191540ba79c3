package ymst.android.sylalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

import ymst.android.sylalix.service.ThumbnailManagerService;

/**
 * The host's part that Android itself would do for the app under Robolectric.
 */
final class Host {

	/**
	 * Mounts external storage with free space and binds ThumbnailManagerService for real.
	 */
	static ThumbnailManagerService prepare() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
		Application application = RuntimeEnvironment.getApplication();
		ThumbnailManagerService service = Robolectric.buildService(ThumbnailManagerService.class).create().get();
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(application, ThumbnailManagerService.class), service.onBind(null));
		return service;
	}

	/**
	 * Hands the SurfaceView's callbacks a real surface, as the window manager would.
	 */
	static void showSurface(SurfaceView view) {
		final Surface surface = new Surface(new SurfaceTexture(0));
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return surface;
			}
		};
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 640);
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The screen's name and its visible controls, one a line.
	 */
	static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getSimpleName() + "\n");
		describe(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() > 0 && (view.isClickable() || view instanceof TextView)) {
			out.append("  ").append(view.getResources().getResourceEntryName(view.getId()));
			if (view instanceof TextView) {
				out.append(" \"").append(((TextView) view).getText()).append('"');
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
