/*
 * Checks what starting the application leaves behind before any screen opens, then follows the
 * launcher's path. The top activity must finish at once and hand off to the camera screen, and
 * that screen's shot and import buttons must both be visible.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.sylalix.darkroom.DarkroomHelper;
import com.thebitcellar.android.sylalix.classic.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startExtractsResourcesLoadsFontsAndOpensTheCamera() throws Exception {
		SylaLix app = (SylaLix) RuntimeEnvironment.getApplication();
		File resources = new File(Environment.getExternalStorageDirectory(), ".SylaLixTmp");
		assertEquals(resources, DarkroomHelper.getResourcesDirectory());
		// Every asset under resource must have been copied out with a non-zero length. A missing
		// copy also reports length 0, and the assertion names the asset that failed.
		for (String name : app.getAssets().list("resource")) {
			assertTrue(name, new File(resources, name).length() > 0);
		}
		assertNotNull(app.getRegularTypeface());
		assertNotNull(app.getBoldTypeface());
		assertNotNull(app.getSemiboldTypeface());
		assertNotNull(app.getLightTypeface());

		// The host is prepared only after the startup checks, so those checks see only what
		// creating the application did.
		Host.prepare();
		Activity top = Robolectric.buildActivity(SylaLixTopActivity.class).setup().get();
		assertTrue(top.isFinishing());
		// The intent the top activity started is passed into TakePictureMain, so the camera screen
		// gets exactly what the launcher path gives it.
		Intent next = shadowOf(top).getNextStartedActivity();
		assertEquals(TakePictureMain.class.getName(), next.getComponent().getClassName());
		TakePictureMain main = Robolectric.buildActivity(TakePictureMain.class, next).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.onscreenbutton_shot).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.onscreenbutton_import).getVisibility());
	}
}
