/*
 * Drives the camera screen as a user would. Each test starts a fresh TakePictureMain through
 * Host.startCamera, then clicks controls, sends key events or changes host state. It then checks
 * the drawables, preferences, dialogs and started intents that follow. Work the screen posts to
 * the main looper or runs on its own threads is flushed with Host.idle or Host.awaitStarted before
 * asserting, so each assertion sees the state left after that work has finished.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.thebitcellar.android.sylalix.classic.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

	/**
	 * Compares controls by the drawable resource they show rather than by pixels; the view must be
	 * an ImageView whose drawable has been set.
	 */
	private static int image(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Class name of an explicit intent's component; an implicit intent has no component, and this
	 * throws on it.
	 */
	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * Checks the dialog that shows by its title and presses its OK button.
	 */
	private static AlertDialog pressOk(Activity activity, int titleId) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(titleId), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so that work the button posts, such as dismissing or finishing, has run before the
		// caller checks it.
		Host.idle();
		return dialog;
	}

	@Test
	public void shutterFocusesTakesThePhotoAndOpensTheEditor() throws Exception {
		TakePictureMain main = Host.startCamera(null);
		// Turns on keeping a copy in the SylaLix folder, so that folder holds a file to compare
		// with the working photo.
		main.prefs.edit().putBoolean("save_original_photo", true).commit();
		main.findViewById(R.id.onscreenbutton_shot).performClick();
		Intent intent = Host.awaitStarted(main);
		assertEquals(PhotoEditorActivity.class.getName(), target(intent));
		File photo = new File(Environment.getExternalStorageDirectory(), ".SylaLixTmp/original.jpg");
		assertEquals(photo.getPath(), intent.getStringExtra("URI_FROM_TAKEPICMAIN"));
		// The default camera's shot is expected to carry orientation 90 and to decode 800 pixels
		// wide.
		assertEquals(90, intent.getIntExtra("ORIENTAION_FROM_TAKEPICMAIN", -1));
		assertEquals(800, BitmapFactory.decodeFile(photo.getPath()).getWidth());
		File[] copies = new File(Environment.getExternalStorageDirectory(), "SylaLix").listFiles();
		// copies[0] needs the SylaLix folder to exist and hold a file; if it is missing, listFiles
		// returns null and the test fails here.
		assertEquals(photo.length(), copies[0].length());
		assertTrue(main.isFinishing());
	}

	@Test
	public void tapToFocusShowsTheResultThenClearsIt() throws Exception {
		TakePictureMain main = Host.startCamera(null);
		main.findViewById(R.id.finder_taptofocus_area).performClick();
		// Right after the tap the plain focus frame shows; idling delivers the focus result, and
		// the test expects the affirmative frame.
		assertEquals(R.drawable.focus_area, image(main.focusIndicator));
		Host.idle();
		assertEquals(R.drawable.focus_area_affirmative, image(main.focusIndicator));
		assertEquals(1, main.pendingFocusCount);
		// One focus is still counted as pending; joining autoFocusThread and idling again lets its
		// clear-down run, which leaves the indicator with no drawable.
		main.autoFocusThread.join();
		Host.idle();
		assertNull(main.focusIndicator.getDrawable());
	}

	@Test
	public void flashButtonCyclesTheModesPerCamera() {
		TakePictureMain main = Host.startCamera(null);
		View flash = main.findViewById(R.id.dark_action_bar_capture_switch_flash_mode);
		assertEquals(R.drawable.action_bar_button_image_flash_auto_rotated, image(flash));
		// The out-camera starts on auto, and two clicks go to on and then off; the last choice is
		// saved under the out-camera preference key.
		flash.performClick();
		assertEquals(R.drawable.action_bar_button_image_flash_on_rotated, image(flash));
		flash.performClick();
		assertEquals(R.drawable.action_bar_button_image_flash_off_rotated, image(flash));
		assertEquals("off", main.prefs.getString("flash_mode_outcamera", ""));
		// After switching camera the button shows auto again, so each camera keeps its own flash
		// mode.
		main.findViewById(R.id.dark_action_bar_capture_switch_camera).performClick();
		assertEquals(R.drawable.action_bar_button_image_flash_auto_rotated, image(flash));
	}

	@Test
	public void switchButtonReopensTheOtherCamera() {
		TakePictureMain main = Host.startCamera(null);
		View button = main.findViewById(R.id.dark_action_bar_capture_switch_camera);
		button.performClick();
		// Each click reopens the other camera, so the last opened id alternates 1, 0.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		button.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void squareGuideIsShownAndKept() {
		TakePictureMain main = Host.startCamera(null);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.preview_aspectguide).getVisibility());
		main.findViewById(R.id.dark_action_bar_capture_switch_aspect_ratio).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.preview_aspectguide).getVisibility());
		// A second camera screen built after the click still shows the guide, so the square choice
		// outlives the screen.
		assertEquals(View.VISIBLE, Host.startCamera(null).findViewById(R.id.preview_aspectguide).getVisibility());
	}

	@Test
	public void timerCyclesAndTakesTheTimedShot() throws Exception {
		TakePictureMain main = Host.startCamera(null);
		View timer = main.findViewById(R.id.dark_action_bar_capture_switch_timer);
		// Four clicks starting from off: 5 s, 10 s, off, then 5 s again, which leaves the timer on
		// 5 seconds for the shot.
		int[] images = {R.drawable.action_bar_button_image_timer_5sec_rotated,
				R.drawable.action_bar_button_image_timer_10sec_rotated,
				R.drawable.action_bar_button_image_timer_off_rotated,
				R.drawable.action_bar_button_image_timer_5sec_rotated};
		for (int resId : images) {
			timer.performClick();
			assertEquals(resId, image(timer));
		}
		main.findViewById(R.id.onscreenbutton_shot).performClick();
		Host.idle();
		// After the first idle the countdown guidance is up and no capture has begun. awaitStarted
		// then advances looper time 100 ms a round until the delayed shot opens the editor, and by
		// then the guidance is gone.
		assertEquals(View.VISIBLE, main.timerGuidanceLayout.getVisibility());
		assertFalse(main.isCapturing);
		assertEquals(PhotoEditorActivity.class.getName(), target(Host.awaitStarted(main)));
		assertEquals(View.GONE, main.timerGuidanceLayout.getVisibility());
	}

	@Test
	public void keysFocusShootAndLeave() throws Exception {
		TakePictureMain main = Host.startCamera(null);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS));
		Host.idle();
		// The focus key down, once idled, leaves afState at 2; key up returns it to 0.
		assertEquals(2, main.afState);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FOCUS));
		assertEquals(0, main.afState);
		// The camera key down alone takes the picture and opens the editor.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		assertEquals(PhotoEditorActivity.class.getName(), target(Host.awaitStarted(main)));
		// A fresh screen is started for each key, because the previous one has moved on to the
		// editor.
		main = Host.startCamera(null);
		// onKeyDown and onKeyUp are called directly here. Center down only marks the focus key as
		// held, and center up takes the shot.
		main.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(main.isKeyFocusHeld);
		main.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(PhotoEditorActivity.class.getName(), target(Host.awaitStarted(main)));
		main = Host.startCamera(null);
		// Back is sent as a full down and up pair, the way the system delivers it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void lowStorageRefusesTheShotAndNoCardLeaves() {
		TakePictureMain main = Host.startCamera(null);
		// Leaves 100 free and available blocks out of 1<<20 on external storage, so the shot is
		// refused with the memory warning. OK only closes the dialog: no capture runs and the
		// screen stays open.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 100, 100);
		main.findViewById(R.id.onscreenbutton_shot).performClick();
		assertFalse(pressOk(main, R.string.dialog_memory_warning_title).isShowing());
		assertFalse(main.isCapturing);
		assertFalse(main.isFinishing());

		// With storage removed, the shot brings up the no-card dialog instead, and its OK finishes
		// the screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		main.findViewById(R.id.onscreenbutton_shot).performClick();
		pressOk(main, R.string.dialog_no_sccard_title);
		assertTrue(main.isFinishing());
	}

	@Test
	public void cameraOpenFailureDialogClosesTheCamera() {
		Context app = RuntimeEnvironment.getApplication();
		DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, "Admin");
		// The admin is marked active on the shadow before it disables the camera. Opening the
		// camera inside startCamera then fails, and the failure dialog is already showing.
		shadowOf(policy).setActiveAdmin(admin);
		policy.setCameraDisabled(admin, true);
		TakePictureMain main = Host.startCamera(null);
		pressOk(main, R.string.dialog_camera_opend_failed_title);
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsAndImportButtonsOpenTheirScreens() {
		TakePictureMain main = Host.startCamera(null);
		main.findViewById(R.id.dark_action_bar_capture_close).performClick();
		// Each started intent is taken off the queue when read, so the next getNextStartedActivity
		// call sees only the import intent.
		assertEquals(Config.class.getName(), target(shadowOf(main).getNextStartedActivity()));
		main.findViewById(R.id.onscreenbutton_import).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ImportPhotosActivity.class.getName(), target(intent));
		// The launch from the camera is expected to set import_mode to true.
		assertTrue(intent.getBooleanExtra("import_mode", false));
	}

	@Test
	public void anotherAppStartsTheCameraWithoutImportAndGetsItsTarget() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The target file need not exist; only its Uri is expected to reach the editor unchanged.
		Uri target = Uri.fromFile(new File(app.getCacheDir(), "target.jpg"));
		Intent intent = new Intent("com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD")
				.putExtra("is_from_otherapps", true).putExtra("uri_to_save", target);
		// Gives the intent the component the manifest resolves this action to, as a real launch
		// from another app would.
		intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		TakePictureMain main = Host.startCamera(intent);
		// When started from another app the import button is gone, and the editor intent keeps
		// both the target Uri and the caller's action.
		assertEquals(View.GONE, main.findViewById(R.id.onscreenbutton_import).getVisibility());
		main.findViewById(R.id.onscreenbutton_shot).performClick();
		Intent next = Host.awaitStarted(main);
		assertEquals(PhotoEditorActivity.class.getName(), target(next));
		assertEquals(target, next.getParcelableExtra("uri_to_save"));
		assertEquals(intent.getAction(), next.getAction());
	}
}
