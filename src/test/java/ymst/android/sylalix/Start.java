package ymst.android.sylalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceView;

import com.thebitcellar.android.sylalix.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way Android does and prints the screen that shows. Run by README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Host.prepare();
		Activity top = Robolectric.buildActivity(SylaLixTopActivity.class).setup().get();
		Intent next = shadowOf(top).getNextStartedActivity();
		TakePictureMain main = Robolectric.buildActivity(TakePictureMain.class, next).setup().get();
		Host.showSurface((SurfaceView) main.findViewById(R.id.camera_surface));
		System.out.print(Host.describe(main));
	}
}
