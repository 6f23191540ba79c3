/*
 * Test helpers that do the Android system's part for the app's screens. prepare mounts storage
 * with free space, registers the media store provider and makes binding ThumbnailManagerService
 * return one real instance. startCamera builds on prepare to launch the camera screen along the
 * launcher's path and hand it a drawing surface. idle and awaitStarted pump the main looper so
 * posted, delayed and background work can finish. describe renders a screen's visible controls as
 * text.
 */
package ymst.android.sylalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.thebitcellar.android.sylalix.classic.R;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

import ymst.android.sylalix.service.ThumbnailManagerService;
import ymst.android.sylalix.stubs.MediaStoreProvider;

/**
 * The host's part that Android itself would do for the app under Robolectric.
 */
final class Host {

	/**
	 * Mounts external storage with free space, registers the media store stand-in and binds
	 * ThumbnailManagerService for real.
	 */
	static ThumbnailManagerService prepare() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both volumes get 1<<20 blocks, half of them free and available; a test can register
		// other figures for external storage afterwards.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// The provider is registered under MediaStore's authority, so the app's content resolver
		// queries on media store Uris reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Application application = RuntimeEnvironment.getApplication();
		ThumbnailManagerService service = Robolectric.buildService(ThumbnailManagerService.class).create().get();
		// Any bind to this component gets this instance's binder, so the app and the returned
		// service are the same object.
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(application, ThumbnailManagerService.class), service.onBind(null));
		return service;
	}

	/**
	 * Hands the SurfaceView's callbacks a real surface, as the window manager would.
	 */
	static void showSurface(SurfaceView view) {
		final Surface surface = new Surface(new SurfaceTexture(0));
		// The holder returns this one Surface instead of the fake holder's own.
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return surface;
			}
		};
		// Each callback the view registered is called with created and then changed, with an
		// opaque 480 by 640 size, the order the window manager uses.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 640);
		}
		// Idles so that work the callbacks post runs before the caller continues.
		idle();
	}

	/**
	 * Runs the tasks due now on the main looper; delayed tasks wait until time is advanced, as
	 * awaitStarted does.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Prepares the host and starts the camera screen with the intent (null: as the launcher starts
	 * it), its preview shown.
	 */
	static TakePictureMain startCamera(Intent intent) {
		prepare();
		if (intent == null) {
			// With no intent, the top activity is built and the intent it starts is used, so the
			// camera follows the launcher's path.
			intent = shadowOf(Robolectric.buildActivity(SylaLixTopActivity.class).setup().get()).getNextStartedActivity();
		}
		// Window focus is given after setup, as on a device once the window is shown, so code that
		// waits for focus runs.
		TakePictureMain main = Robolectric.buildActivity(TakePictureMain.class, intent).setup().windowFocusChanged(true).get();
		showSurface((SurfaceView) main.findViewById(R.id.camera_surface));
		return main;
	}

	/**
	 * Lets time pass on the main looper (100 ms a round) while the activity's tasks run, until it
	 * starts another activity, and returns that intent.
	 */
	static Intent awaitStarted(Activity activity) throws InterruptedException {
		// At most 1000 rounds, which is 100 seconds of looper time. If nothing has started by
		// then, getNextStartedActivity returns null and the caller fails on it.
		for (int i = 0; i < 1000 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The real sleep gives the activity's own threads time to run; advancing looper time
			// alone does not move them.
			Thread.sleep(10);
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The screen's name and its visible controls, one a line.
	 */
	static String describe(Activity activity) {
		// The walk starts at the decor view, so controls outside the content view are listed too;
		// a typical result is the Screen line, then lines such as two spaces and
		// onscreenbutton_shot.
		StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getSimpleName() + "\n");
		describe(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		// A view that is not visible hides its whole subtree, so none of its children are listed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Ids set in code (below 0x01000000) name no resource.
		if (view.getId() > 0xffffff && (view.isClickable() || view instanceof TextView)) {
			// Clickable views and every TextView are listed by resource entry name, and TextViews
			// also show their text in quotes.
			out.append("  ").append(view.getResources().getResourceEntryName(view.getId()));
			if (view instanceof TextView) {
				out.append(" \"").append(((TextView) view).getText()).append('"');
			}
			out.append('\n');
		}
		// Children are visited in order, depth first.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
