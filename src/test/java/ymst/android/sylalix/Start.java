/*
 * Host.startCamera builds the camera screen, Host.awaitStarted returns the intent the shutter
 * started, and that intent builds the editor. The camera's photo path and both screens are
 * printed.
 */
package ymst.android.sylalix;

import android.app.Activity;

import com.thebitcellar.android.sylalix.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way Android does, prints the camera screen, takes a photo with the shutter and
 * prints the editor screen that opens. Run by README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TakePictureMain main = Host.startCamera(null);
		System.out.print(Host.describe(main));
		main.findViewById(R.id.onscreenbutton_shot).performClick();
		Activity editor = Robolectric.buildActivity(PhotoEditorActivity.class, Host.awaitStarted(main)).setup().get();
		System.out.println("Photo: " + main.photoPath);
		System.out.print(Host.describe(editor));
	}
}
