/*
 * Drives PhotoEditorActivity with Robolectric the way the camera screen opens it, then checks what
 * each editor action leaves behind in the preview bitmap, the preferences and the saved files.
 * open writes the two-colour photo, queues the thumbnail task on the service, builds the editor
 * into the shared editor field and waits in settle; every other helper reads that field, so each
 * test calls open first. After each tap the test calls settle, which polls the main looper until
 * the service has no task running and the loading view has gone. Child screens (cropper,
 * additional effects, chooser) are built from the intent the editor started, and handBack returns
 * their result with that same request.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.thebitcellar.android.sylalix.classic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ymst.android.sylalix.filter.Effect;
import ymst.android.sylalix.filter.FilterUtils;
import ymst.android.sylalix.filter.PhotoEditState;
import ymst.android.sylalix.service.ThumbnailManagerService;
import ymst.android.sylalix.util.TempFiles;
import ymst.android.sylalix.view.ImageCropView;

/**
 * The editor's jobs through PhotoEditorActivity as the camera opens it, on a 400x300 JPEG made here
 * (reddish top half, bluish bottom half) taken at 90 degrees, so the preview is 600x800 with the top
 * half on the right.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorJobsTest {

	/**
	 * The two halves' colours differ by at least 50 in red, so assertColor's tolerance of 15 per
	 * channel still tells them apart after JPEG compression. Their luma values are 110 for TOP and
	 * 56 for BOTTOM.
	 */
	private static final int TOP = Color.rgb(160, 90, 90), BOTTOM = Color.rgb(50, 50, 110);

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the preference file that the tests later read through FilterUtils and getBoolean.
	 * Mode 0 is MODE_PRIVATE.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("sylalix_pref", 0);
	/**
	 * open sets this field, and every helper below dereferences it.
	 */
	private PhotoEditorActivity editor;

	/** Writes the photo, opens the editor and does to the service what TakePictureMain does. */
	private void open(Intent extras) throws Exception {
		ThumbnailManagerService service = Host.prepare();
		File photo = new File(TempFiles.getTempDirectory(), "original.jpg");
		// The array is row-major, so its first 60000 entries (400 * 300 / 2) are the top 150 rows,
		// which get TOP.
		int[] pixels = new int[400 * 300];
		Arrays.fill(pixels, 0, pixels.length / 2, TOP);
		Arrays.fill(pixels, pixels.length / 2, pixels.length, BOTTOM);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Quality 95 shifts the colours a little, which is why pixel checks go through
			// assertColor rather than exact equality.
			Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// The extras keys must match the editor's spelling exactly. Because the caller's extras
		// are added last, they override any default with the same key.
		Intent intent = new Intent(app, PhotoEditorActivity.class).putExtra("from_camera", true)
				.putExtra("URI_FROM_TAKEPICMAIN", photo.getPath()).putExtra("ORIENTAION_FROM_TAKEPICMAIN", 90)
				.putExtras(extras);
		// TakePictureMain.queueThumbnail, right after it starts the editor.
		PhotoEditState settings = new PhotoEditState();
		// The queued task reads the filter state from the same prefs the editor uses. The check at
		// the end of the first test needs the service's output to match the preview.
		settings.loadState(prefs, new FilterUtils());
		settings.setSourceFile(photo);
		// This rotation matches the 90 degrees in the intent. Otherwise the service's filtered
		// file would be turned differently from the preview, and the sameAs check would fail.
		settings.setRotation(90);
		service.setSettings(settings);
		service.startTask(1);
		// setup() runs create, start, postCreate, resume and visible, so the views exist and are
		// attached before settle polls them.
		editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
		settle();
	}

	/** Idles the main looper until the service's tasks and the save have ended. */
	private void settle() throws InterruptedException {
		// 1200 rounds of 50 ms give the editor about a minute before the test fails.
		for (int i = 0; i < 1200; i++) {
			Host.idle();
			// The loop also ends on isFinishing, because a save finishes the editor and its
			// loading view may still be showing at that point.
			if (editor.thumbnailService != null && !editor.thumbnailService.isTaskRunning()
					&& (editor.loadingView.getVisibility() != View.VISIBLE || editor.isFinishing())) {
				return;
			}
			// The sleep gives work off the main thread time to progress between two idles of the
			// looper.
			Thread.sleep(50);
		}
		fail("the editor's tasks did not end");
	}

	private Bitmap preview() {
		// The cast fails with ClassCastException if the image view holds anything other than a
		// BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.photoeditor_image)).getDrawable()).getBitmap();
	}

	private View filterRow(int id) {
		// Row index equals the Effect ordinal, and callers rely on this when they pass ordinal()
		// as the id.
		return ((ViewGroup) editor.findViewById(R.id.photoeditor_small_thumbs_container)).getChildAt(id);
	}

	/**
	 * Clicks the first child of the row, not the row itself, then waits for the rendering that
	 * follows.
	 */
	private void tapFilter(int id) throws InterruptedException {
		((ViewGroup) filterRow(id)).getChildAt(0).performClick();
		settle();
	}

	private void tap(int id) throws InterruptedException {
		editor.findViewById(id).performClick();
		settle();
	}

	private static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	private boolean highlighted(int id) {
		Drawable background = filterRow(id).findViewById(R.id.photoeditor_item_smallthumb_image).getBackground();
		// Any other background, including null or a drawable not loaded from
		// effect_list_selection, counts as not highlighted.
		return background instanceof BitmapDrawable && resId(background) == R.drawable.effect_list_selection;
	}

	private static void assertColor(int expected, int actual) {
		// Every channel must be within 15. For example, (170, 95, 88) matches TOP, but BOTTOM
		// fails against TOP by 110 in red. The actual colour in hex is the failure message.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 16
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
	}

	private static int luma(int c) {
		// This is an integer luma with weights scaled by 1000. For TOP it is (160*299 + 90*587 +
		// 90*114) / 1000 = 110.
		return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
	}

	/** Hands the finished activity's result to the one that started it, as Android does. */
	private static void handBack(Activity from, Activity to, Intent request) {
		assertTrue(from.isFinishing());
		// The code and intent come from the finished activity's shadow and are delivered with the
		// original request, so the request code is the one the editor asked for.
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Draws the view as the screen shows it: the crop view makes its selection there, the tilt area its focus area. */
	private static void drawAsShown(View view) {
		// The view must already have a size, since createBitmap rejects a width or height of zero.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Drags a finger across the view in one move, as a touch screen reports it. */
	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		// All three events share one time stamp, and there is a single MOVE, so the view sees one
		// jump from the start point to the end point.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** Crops to 1:1 through the cropper that the crop button opens. */
	private void cropSquare() throws InterruptedException {
		editor.findViewById(R.id.photoeditor_crop).performClick();
		// The same request is passed to handBack later, so the result reaches the editor under the
		// request code it started.
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		PhotoCropperActivity cropper = Robolectric.buildActivity(PhotoCropperActivity.class, request).setup().get();
		// Runs the cropper's posted work before the view is drawn and tapped.
		Host.idle();
		drawAsShown(cropper.findViewById(R.id.photo_cropper_view));
		cropper.findViewById(R.id.photo_cropper_aspect_square).performClick();
		cropper.findViewById(R.id.dark_action_bar_next).performClick();
		handBack(cropper, editor, request);
		settle();
	}

	/** The saved photo is the preview: the same square (to a pixel's rounding), turned the same way. */
	private Bitmap assertSavedAsPreview(File file) {
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		// A 1:1 crop of the 600x800 preview is about 600x600, allowing 8 pixels of rounding.
		assertEquals(600, preview().getWidth(), 8);
		assertEquals(600, preview().getHeight(), 8);
		assertEquals(preview().getWidth(), saved.getWidth());
		assertEquals(preview().getHeight(), saved.getHeight());
		// Samples the left and right halves at mid-height, so a saved image that is mirrored or
		// turned differently fails.
		assertColor(preview().getPixel(150, 300), saved.getPixel(150, 300));
		assertColor(preview().getPixel(450, 300), saved.getPixel(450, 300));
		return saved;
	}

	private void assertBackAtCamera() {
		// getNextStartedActivity removes the intent it returns, so this helper can check the
		// camera start only once per test.
		assertEquals(TakePictureMain.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(editor.isFinishing());
	}

	/**
	 * The photo turned to 300x400 and scaled by 2 gives the 600x800 preview. Column 450 lies in
	 * the right half (TOP) and column 150 in the left (BOTTOM).
	 */
	@Test
	public void previewShowsThePhotoTurnedScaledAndFiltered() throws Exception {
		open(new Intent());
		Bitmap preview = preview();
		assertEquals(600, preview.getWidth());
		assertEquals(800, preview.getHeight());
		assertColor(TOP, preview.getPixel(450, 400));
		assertColor(BOTTOM, preview.getPixel(150, 400));
		// The service's cached file decodes to the preview bit for bit, so the preview shown is
		// the service's output.
		assertTrue(BitmapFactory.decodeFile(ThumbnailManagerService.filteredFile.getPath()).sameAs(preview));
		assertTrue(highlighted(Effect.NO_EFFECT.ordinal()));
	}

	@Test
	public void filterTapRendersThatEffectAndHighlightsIt() throws Exception {
		open(new Intent());
		// With 17 rows, every ordinal passed to filterRow below has a row.
		assertEquals(17, ((ViewGroup) editor.findViewById(R.id.photoeditor_small_thumbs_container)).getChildCount());
		tapFilter(Effect.NORMAL_OVEREXPOSURE.ordinal());
		// Red and blue within 8 of each other means no red or blue tint is left.
		int pixel = preview().getPixel(450, 400);
		// Over exposure: grey and washed bright.
		assertEquals(Color.red(pixel), Color.blue(pixel), 8);
		// The result is brighter than TOP's luma of 110.
		assertTrue(luma(pixel) > luma(TOP));
		assertTrue(highlighted(Effect.NORMAL_OVEREXPOSURE.ordinal()));
		assertFalse(highlighted(Effect.NO_EFFECT.ordinal()));
		// The tap is remembered as the last filter in prefs.
		assertEquals(Effect.NORMAL_OVEREXPOSURE.ordinal(), FilterUtils.getLastFilter(prefs));
	}

	@Test
	public void frameToggleShowsOnEffectsWithAFrame() throws Exception {
		open(new Intent());
		ImageButton frame = (ImageButton) editor.findViewById(R.id.photoeditor_frame);
		// The frame button is hidden while no effect is chosen, and shows only for effects that
		// have a frame.
		assertEquals(View.GONE, frame.getVisibility());
		tapFilter(Effect.INTEGRATED_OLGA.ordinal());
		assertEquals(View.VISIBLE, frame.getVisibility());
		// Samples the centre and a corner pixel before the frame is switched on.
		int inside = preview().getPixel(300, 400), edge = preview().getPixel(3, 3);
		tap(R.id.photoeditor_frame);
		assertTrue(FilterUtils.isFrameEnabled(prefs));
		assertEquals(R.drawable.dark_action_bar_toggle_icon_photo_frame_selected, resId(frame.getDrawable()));
		// The centre keeps its colour while the corner changes, so the frame is drawn only near
		// the edge.
		assertColor(inside, preview().getPixel(300, 400));
		assertNotEquals(edge, preview().getPixel(3, 3));
		tapFilter(Effect.NO_EFFECT.ordinal());
		assertEquals(View.GONE, frame.getVisibility());
	}

	/**
	 * Test of auto adjust on the two-level photo.
	 */
	@Test
	public void autoAdjustEqualizesThePreview() throws Exception {
		open(new Intent());
		tap(R.id.photoeditor_auto_adjust);
		assertTrue(editor.editState.isAutoAdjustEnabled());
		assertEquals(R.drawable.dark_action_bar_toggle_icon_contrast_sunlight_selected,
				resId(((ImageButton) editor.findViewById(R.id.photoeditor_auto_adjust)).getDrawable()));
		// Two levels spread to the ends of the range.
		assertTrue(luma(preview().getPixel(450, 400)) > 200);
		// The two luma levels, 110 and 56, must be stretched to above 200 and below 30.
		assertTrue(luma(preview().getPixel(150, 400)) < 30);
	}

	@Test
	public void tiltShiftBlursOutsideTheDraggedFocusArea() throws Exception {
		open(new Intent());
		tap(R.id.photoeditor_tilt_shift);
		assertTrue(editor.editState.isTiltShiftEnabled());
		View area = editor.tiltArea;
		drawAsShown(area);
		float x = area.getWidth() / 2f, y = area.getHeight() / 2f;
		// Drags from the centre straight down to three quarters of the height (y * 1.5 with y = h
		// / 2).
		drag(area, x, y, x, y * 1.5f);
		settle();
		// getY is used as a fraction of the height: multiplied by 800 it gives the preview row,
		// and anything above 400 is below the middle.
		int focus = (int) (editor.editState.getRotatedRect().getY() * 800);
		assertTrue(focus > 400);
		// The edge between the halves (x 300) stays sharp in focus and is blurred far from it.
		assertColor(BOTTOM, preview().getPixel(296, focus));
		// Columns 296 and 304 lie 4 pixels either side of the edge at 300. In the focus row they
		// keep their colours.
		assertColor(TOP, preview().getPixel(304, focus));
		// Row 10 is far from the focus, so red at column 296 has mixed with TOP's 160 and moved
		// more than 20 away from BOTTOM's 50.
		assertTrue(Math.abs(Color.red(preview().getPixel(296, 10)) - Color.red(BOTTOM)) > 20);
	}

	@Test
	public void cropAppliesTheConfirmedRegionAndIgnoresACancel() throws Exception {
		open(new Intent());
		Bitmap before = preview();
		editor.findViewById(R.id.photoeditor_crop).performClick();
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		PhotoCropperActivity cropper = Robolectric.buildActivity(PhotoCropperActivity.class, request).setup().get();
		Host.idle();
		// The back block cancels the crop.
		cropper.findViewById(R.id.dark_action_bar_back_block).performClick();
		handBack(cropper, editor, request);
		settle();
		// assertSame means the very same Bitmap object is kept, so a cancel does not render again.
		assertSame(before, preview());

		cropper = Robolectric.buildActivity(PhotoCropperActivity.class, request).setup().get();
		Host.idle();
		cropper.findViewById(R.id.photo_cropper_rotate).performClick();
		cropper.findViewById(R.id.photo_cropper_aspect_4_3).performClick();
		cropper.findViewById(R.id.dark_action_bar_next).performClick();
		handBack(cropper, editor, request);
		settle();
		// Turned once more: the whole 4:3 landscape, the photo's top half now at the bottom.
		assertEquals(180, editor.editState.getRotation());
		// The turn brings the photo to 180 degrees, so the 400x300 photo scaled by 2 shows as an
		// 800x600 landscape.
		assertEquals(800, preview().getWidth(), 8);
		assertEquals(600, preview().getHeight(), 8);
		// Upside down, the photo's top half sits in the lower rows (y 450).
		assertColor(TOP, preview().getPixel(400, 450));
		assertColor(BOTTOM, preview().getPixel(400, 150));

		// Turned, 1:1, dragged to the far corner: the square is kept inside the turned image.
		cropper = Robolectric.buildActivity(PhotoCropperActivity.class, request).setup().get();
		// Whichever way the image is turned, a square inside 600x800 or 800x600 is at most 600 on
		// a side. Dragging it to the corner must not push it past that.
		Host.idle();
		View cropView = cropper.findViewById(R.id.photo_cropper_view);
		cropper.findViewById(R.id.photo_cropper_rotate).performClick();
		cropper.findViewById(R.id.photo_cropper_aspect_square).performClick();
		int w = cropView.getWidth(), h = cropView.getHeight();
		// Drags from the centre to the bottom-right corner of the view.
		drag(cropView, w / 2f, h / 2f, w, h);
		cropper.findViewById(R.id.dark_action_bar_next).performClick();
		handBack(cropper, editor, request);
		settle();
		assertEquals(600, preview().getWidth(), 2);
		assertEquals(600, preview().getHeight(), 2);

		// An aspect tapped before the view first draws: that draw makes the selection in it.
		cropper = Robolectric.buildActivity(PhotoCropperActivity.class, request).setup().get();
		// Here the aspect is tapped before any draw, and the following draw must still give a
		// square.
		Host.idle();
		cropper.findViewById(R.id.photo_cropper_aspect_square).performClick();
		drawAsShown(cropper.findViewById(R.id.photo_cropper_view));
		cropper.findViewById(R.id.dark_action_bar_next).performClick();
		handBack(cropper, editor, request);
		settle();
		// Square to within 2 pixels.
		assertEquals(preview().getWidth(), preview().getHeight(), 2);
	}

	@Test
	public void cropViewMakesItsSelectionAgainForANewImageOrATurnBeforeLayout() throws Exception {
		open(new Intent());
		editor.findViewById(R.id.photoeditor_crop).performClick();
		PhotoCropperActivity cropper = Robolectric.buildActivity(PhotoCropperActivity.class,
				shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
		Host.idle();
		ImageCropView cropView = (ImageCropView) cropper.findViewById(R.id.photo_cropper_view);
		drawAsShown(cropView);
		// A landscape image after the portrait preview: the selection is the new whole 4:3 image.
		cropView.setImageBitmap(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
		// The view was drawn for the portrait preview, so this second draw must rebuild the
		// selection for the new 800x600 image.
		drawAsShown(cropView);
		Rect rect = cropView.getSelectedRealRect();
		assertTrue(rect.toShortString(), rect.left >= 0 && rect.top >= 0 && rect.right <= 800 && rect.bottom <= 600);
		// At 4:3 the whole width (800, give or take 4) is selected.
		assertEquals(800, rect.width(), 4);

		// Turned before it has a size: laid out and drawn, it selects within the turned image.
		cropView = new ImageCropView(cropper);
		// setOrientation runs before measure and layout, so the view has no size when it is
		// turned.
		cropView.setImageBitmap(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
		cropView.setOrientation(90);
		cropView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		cropView.layout(0, 0, 480, 800);
		drawAsShown(cropView);
		rect = cropView.getSelectedRealRect();
		// Turned 90 degrees, the 800x600 image is 600x800, so the selection must fit there and
		// span 600.
		assertTrue(rect.toShortString(), rect.left >= 0 && rect.top >= 0 && rect.right <= 600 && rect.bottom <= 800);
		assertEquals(600, rect.width(), 4);
	}

	@Test
	public void additionalEffectChosenIsRendered() throws Exception {
		open(new Intent());
		editor.findViewById(R.id.photoeditor_additional_effect).performClick();
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		AdditionalEffectsActivity effects = Robolectric.buildActivity(AdditionalEffectsActivity.class, request).setup().get();
		// Choosing the item finishes the effects screen with its result.
		effects.findViewById(R.id.additional_effects_item_symmetric_left).performClick();
		handBack(effects, editor, request);
		settle();
		// The left half mirrored onto the right.
		assertColor(BOTTOM, preview().getPixel(450, 400));
		// Column 450, in the right half, now has the left half's BOTTOM colour. No list effect
		// stays highlighted, and the frame button stays hidden.
		assertFalse(highlighted(Effect.NO_EFFECT.ordinal()));
		assertEquals(View.GONE, editor.findViewById(R.id.photoeditor_frame).getVisibility());
	}

	@Test
	public void saveWritesTheEffectRegistersItAndReturnsToTheCamera() throws Exception {
		open(new Intent());
		// The square crop comes first so that assertSavedAsPreview's 600x600 checks apply.
		cropSquare();
		tapFilter(Effect.NORMAL_OVEREXPOSURE.ordinal());
		tap(R.id.dark_action_bar_next);
		// The editor saves into the SylaLix folder on external storage, and exactly one file must
		// appear there.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "SylaLix").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().matches("FxCam_\\d+\\.jpg"));
		int pixel = assertSavedAsPreview(saved[0]).getPixel(200, 50);
		// The grey over-exposure look (red close to blue) is in the saved file too, not only in
		// the preview.
		assertEquals(Color.red(pixel), Color.blue(pixel), 8);
		// The media store is queried by the file's path; a count of 1 means the save registered
		// the photo exactly once.
		Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?",
				new String[] { saved[0].getPath() }, null);
		assertEquals(1, row.getCount());
		row.close();
		assertBackAtCamera();
	}

	@Test
	public void shareOpensTheChooserWithoutThisAppAndStartsTheChosenOne() throws Exception {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
		// queryIntentActivities with MATCH_DEFAULT_ONLY returns only filters with
		// CATEGORY_DEFAULT, so each added filter needs it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String pkg : new String[] { "org.example.mail", "org.example.photos" }) {
			ComponentName name = new ComponentName(pkg, pkg + ".Send");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
		}
		open(new Intent());
		// This app answers too (IntentReceiverActivity).
		assertEquals(3, app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("image/*"),
				PackageManager.MATCH_DEFAULT_ONLY).size());
		// And one whose label is styled text.
		ResolveInfo talk = new ResolveInfo();
		// An app added directly as a resolve info, whose label is a SpannableString made bold over
		// all four characters.
		talk.activityInfo = new ActivityInfo();
		talk.activityInfo.applicationInfo = new ApplicationInfo();
		talk.activityInfo.packageName = talk.activityInfo.applicationInfo.packageName = "org.example.talk";
		talk.activityInfo.name = "org.example.talk.Send";
		talk.nonLocalizedLabel = new SpannableString("Talk");
		((SpannableString) talk.nonLocalizedLabel).setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), talk);
		tap(R.id.dark_action_bar_share);
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		CustomApplicationChooserActivity chooser = Robolectric.buildActivity(CustomApplicationChooserActivity.class, request)
				.setup().get();
		ViewGroup rows = (ViewGroup) chooser.findViewById(R.id.chooser_root_layout);
		// Three rows: the two added apps and Talk, with this app left out.
		assertEquals(3, rows.getChildCount());
		// The styled label is shown as its plain text.
		assertEquals("Talk", ((TextView) rows.getChildAt(2).findViewById(R.id.chooser_item_name)).getText().toString());
		// Rows follow the order mail, photos, Talk, so index 1 is the photos app.
		rows.getChildAt(1).findViewById(R.id.chooser_item_clicker_root).performClick();
		Intent sent = shadowOf(chooser).getNextStartedActivity();
		assertEquals(new ComponentName("org.example.photos", "org.example.photos.Send"), sent.getComponent());
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The chosen app receives the same stream the editor put in its share request.
		assertEquals(request.getParcelableExtra(Intent.EXTRA_STREAM), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		handBack(chooser, editor, request);
		assertBackAtCamera();
	}

	@Test
	public void backReturnsToTheCamera() throws Exception {
		open(new Intent());
		// The back key is sent as an ACTION_UP event only.
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertBackAtCamera();
	}

	@Test
	public void photoForAnotherAppIsCopiedToItsPath() throws Exception {
		File target = new File(Environment.getExternalStorageDirectory(), "for-other-app.jpg");
		// With these extras the editor saves to the given file instead of its own folder.
		open(new Intent().putExtra("is_from_otherapps", true).putExtra("uri_to_save", Uri.fromFile(target)));
		cropSquare();
		tap(R.id.dark_action_bar_next);
		// Taken at 90 degrees: the photo's top half on the right.
		Bitmap saved = assertSavedAsPreview(target);
		assertColor(TOP, saved.getPixel(450, 300));
		assertColor(BOTTOM, saved.getPixel(150, 300));
		// Nothing is written to the SylaLix folder in this case.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "SylaLix").list().length);
	}
}
