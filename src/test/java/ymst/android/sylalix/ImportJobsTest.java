/*
 * Exercises the ways a photo reaches the editor without the camera: choosing a cell in the import
 * grid, sharing an image in through IntentReceiverActivity, and answering GalleryPickerActivity's
 * pick request. Images are written to external storage with ImageIO, and row() adds a media store
 * row wherever the app reads them through the media store. Each path ends by checking the
 * PhotoEditorActivity intent's file extra, the error screen's message, or a return to the camera.
 * Loading runs off the main thread, so results are polled with await or Host.awaitStarted.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.thebitcellar.android.sylalix.classic.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ymst.android.sylalix.filter.PhotoEntry;
import ymst.android.sylalix.view.FastImageView;

/**
 * Import, share-in and gallery pick, with the media store stand-in Host.prepare() registers.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportJobsTest {

	@Test
	public void importListsJpegAndPngRowsNewestFirstWithThumbnailsAndATapOpensTheEditor() throws Exception {
		Activity camera = Host.startCamera(null);
		File jpeg = image("old.jpg", 1024, 768);
		File png = image("new.png", 200, 150);
		// Four rows, newest last by DATE_TAKEN. The GIF and the row whose file does not exist are
		// expected to be left out, leaving the PNG first and then the JPEG.
		row(jpeg, 1000);
		row(png, 2000);
		row(image("anim.gif", 64, 64), 3000);
		row(new File(jpeg.getParent(), "gone.jpg"), 4000);
		Activity activity = openImport(camera);
		GridView grid = (GridView) activity.findViewById(R.id.recent_photos_grid);
		// Waits until both cells are laid out and both thumbnails have loaded.
		await(() -> grid.getChildCount() == 2 && thumbnail(grid, 0) != null && thumbnail(grid, 1) != null);

		assertEquals(2, grid.getCount());
		assertEquals(png.getPath(), ((PhotoEntry) grid.getItemAtPosition(0)).getUri().getPath());
		assertEquals(jpeg.getPath(), ((PhotoEntry) grid.getItemAtPosition(1)).getUri().getPath());
		// The 1024 by 768 JPEG's thumbnail is expected to be 512 wide, half its width.
		assertEquals(512, thumbnail(grid, 1).getWidth());
		// Tapping the first cell, the PNG, opens the editor on that file's path.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(png.getPath(), editorPath(shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	public void importWithNoPhotosShowsTheEmptyViewAndCloses() throws Exception {
		Activity activity = openImport(Host.startCamera(null));
		// Waits for the loading indicator to leave; only then must the empty view be the one
		// shown.
		await(() -> activity.findViewById(R.id.recent_photos_loading).getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_photos_empty_view).getVisibility());
		activity.findViewById(R.id.dark_action_bar_modal_close_block_right).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void importTurnedKeepsOneListOfPhotos() throws Exception {
		Activity camera = Host.startCamera(null);
		camera.findViewById(R.id.onscreenbutton_import).performClick();
		ActivityController<ImportPhotosActivity> controller =
				Robolectric.buildActivity(ImportPhotosActivity.class, shadowOf(camera).getNextStartedActivity()).setup();
		// Recreating the activity must not add a second fragment, so the container must still hold
		// exactly one child.
		controller.recreate();
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.import_photos_fragment_container)).getChildCount());
	}

	@Test
	public void shareInShrinksTheStreamTo800PxOrSquareForTheEditorAndABadIntentToasts() throws Exception {
		Host.prepare();
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image("shared.jpg", 1600, 1200)));
		// The 1600 by 1200 stream shrinks to 800 by 600, keeping its 4:3 ratio. With
		// is_square_aspect set in sylalix_pref, the same stream comes out 800 by 800.
		assertSize(800, 600, editorPath(shareIn(send)));
		RuntimeEnvironment.getApplication().getSharedPreferences("sylalix_pref", 0).edit()
				.putBoolean("is_square_aspect", true).commit();
		assertSize(800, 800, editorPath(shareIn(send)));

		// A send with no stream makes the receiver finish without starting the picker, so shareIn
		// returns null and a toast explains why.
		assertNull(shareIn(new Intent(Intent.ACTION_SEND)));
		assertEquals("The shared image could not be opened.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryPickOpensTheEditorOrItsErrorScreenOrReturnsToTheCamera() throws Exception {
		Host.prepare();
		// The picked JPEG has a media store row and keeps its own 640 by 480 size.
		Intent ok = new Intent().setData(row(image("picked.jpg", 640, 480), 1000));
		assertSize(640, 480, editorPath(pick(Activity.RESULT_OK, ok)));
		// The GIF is passed as a file Uri with no row and reaches the unsupported-format message;
		// the 100 by 100 JPEG reaches the too-small message.
		Intent gif = new Intent().setData(Uri.fromFile(image("anim.gif", 640, 480)));
		assertEquals("This image format is not supported.", errorMessage(pick(Activity.RESULT_OK, gif)));
		Intent small = new Intent().setData(row(image("small.jpg", 100, 100), 2000));
		assertEquals("The photo is too small.", errorMessage(pick(Activity.RESULT_OK, small)));
		// Cancelling the pick returns to the camera screen.
		assertEquals(TakePictureMain.class.getName(),
				pick(Activity.RESULT_CANCELED, null).getComponent().getClassName());
	}

	private static Activity openImport(Activity camera) {
		// Clicks import on the camera and builds ImportPhotosActivity from the intent that click
		// started.
		camera.findViewById(R.id.onscreenbutton_import).performClick();
		return Robolectric.buildActivity(ImportPhotosActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
	}

	/**
	 * Shares the intent in as another app does; the screen the picker opens, or null.
	 */
	private static Intent shareIn(Intent send) throws Exception {
		Activity receiver = Robolectric.buildActivity(IntentReceiverActivity.class, send).setup().get();
		// The receiver must finish at once, whether or not it hands off to the picker.
		assertTrue(receiver.isFinishing());
		Intent picker = shadowOf(receiver).getNextStartedActivity();
		// The picker is built from the receiver's intent and given time until it opens the next
		// screen.
		return picker == null ? null : Host.awaitStarted(Robolectric.buildActivity(GalleryPickerActivity.class, picker).setup().get());
	}

	/**
	 * Answers the picker's ACTION_PICK; the screen it opens.
	 */
	private static Intent pick(int resultCode, Intent data) throws Exception {
		// Built with no intent; after idling, its first started activity must be the ACTION_PICK
		// request, and the result is fed back against that same request.
		GalleryPickerActivity picker = Robolectric.buildActivity(GalleryPickerActivity.class).setup().get();
		Host.idle();
		Intent request = shadowOf(picker).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, request.getAction());
		shadowOf(picker).receiveResult(request, resultCode, data);
		// Waits for whatever the result leads to: the editor, the error screen or the camera.
		return Host.awaitStarted(picker);
	}

	private static String editorPath(Intent editor) {
		assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
		// The extra holds a plain file path, which the callers read as a file.
		return editor.getStringExtra("URI_FROM_TAKEPICMAIN");
	}

	private static String errorMessage(Intent error) {
		Activity dialog = Robolectric.buildActivity(GalleryPickerErrorDialogActivity.class, error).setup().get();
		return ((TextView) dialog.findViewById(R.id.gallerypicker_dialog_message)).getText().toString();
	}

	private static void assertSize(int width, int height, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is decoded, which fills outWidth and outHeight. A single WxH string
		// shows both sizes when the assertion fails.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		assertEquals(width + "x" + height, options.outWidth + "x" + options.outHeight);
	}

	private static Bitmap thumbnail(GridView grid, int position) {
		// A null bitmap counts as not yet loaded in the first test's polling.
		return ((FastImageView) grid.getChildAt(position).findViewById(R.id.recent_photos_item_image)).getImageBitmap();
	}

	private static File image(String name, int width, int height) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// Makes sure the storage directory exists. ImageIO takes the format from the text after
		// the first dot, so old.jpg is written as jpg and anim.gif as gif; write returns false
		// when it has no writer for that format.
		file.getParentFile().mkdirs();
		assertTrue(ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB),
				name.substring(name.indexOf('.') + 1), file));
		return file;
	}

	private static Uri row(File file, long taken) {
		ContentValues values = new ContentValues();
		// Only DATA and DATE_TAKEN are set, and the returned Uri names the new row, which the pick
		// test uses as the picked data.
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
		return RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times, sleeping 10 ms and idling the looper each round, about 5 seconds
		// in all. It then checks once more, so a timeout fails here.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			Host.idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
