/*
 * Lets the user pick an image from the gallery, or takes one shared by another app, and turns its
 * URI into a file path. It accepts only JPEG or PNG extensions, then either saves the file at once
 * through SaveGalleryPictureTask or first sends it through a square crop. onCreate starts the
 * picker with request code 0, and a crop is started with request code 1. onActivityResult routes
 * both results to a save, to the main screen on cancel, or to GalleryPickerErrorDialogActivity.
 * ThumbnailManagerService is bound for the activity's lifetime and is used only by
 * generateThumbnails.
 */
package ymst.android.sylalix;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;

import com.thebitcellar.android.sylalix.classic.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

import ymst.android.sylalix.filter.FilterUtils;
import ymst.android.sylalix.filter.PhotoEditState;
import ymst.android.sylalix.service.ThumbnailManagerService;
import ymst.android.sylalix.util.Logger;

public class GalleryPickerActivity extends StorageCheckActivity {

    /**
     * True when IntentReceiverActivity started this activity with a shared image; it is passed to
     * every error dialog so the dialog knows whether to return to the main screen or just close.
     */
    boolean fromOtherApps;

    ThumbnailManagerService thumbnailService;
    private SharedPreferences prefs;
    ProgressBar loadingView;

    private File importedFile;

    /**
     * Builds a PhotoEditState from the saved preferences, points it at sourceFile, and starts
     * thumbnail task 0 on the bound service. It reads the prefs field, so it must run after
     * onCreate, and thumbnailService must already be assigned or the call throws.
     */
    final void generateThumbnails(File sourceFile) {
        final FilterUtils filterUtils = new FilterUtils();
        final PhotoEditState photoEditState = new PhotoEditState();
        photoEditState.loadState(prefs, filterUtils);
        photoEditState.setSourceFile(sourceFile);

        thumbnailService.setSettings(photoEditState);
        thumbnailService.startTask(0);
    }

    /**
     * NEW_TASK plus CLEAR_TOP brings an existing TakePictureMain to the front and drops the
     * activities above it; this picker then finishes so back does not return to it.
     */
    private void launchMainActivity() {
        Intent intent = new Intent(GalleryPickerActivity.this,
                TakePictureMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Walks the installed packages in the order the package manager returns them, and the first
     * one that matches one of the five known gallery packages wins. Only the component is set on
     * the returned intent; the caller adds the data and the crop extras. It returns null when none
     * is installed.
     */
    private Intent findCropIntent() {
        List<ApplicationInfo> apps = getPackageManager()
                .getInstalledApplications(0);
        Intent it = new Intent();

        for (ApplicationInfo info : apps) {
            String name = info.packageName;
            if (name.equals("com.android.gallery")) { // Gallery
                it.setClassName("com.android.gallery",
                        "com.android.camera.CropImage");
                return it;
            } else if (name.equals("com.cooliris.media")) { // Cooliris Media
                it.setClassName("com.cooliris.media",
                        "com.cooliris.media.CropImage");
                return it;
            } else if (name.equals("com.google.android.gallery3d")) {
                it.setClassName("com.google.android.gallery3d",
                        "com.android.gallery3d.app.CropImage");
                return it;
            } else if (name.equals("com.sonyericsson.gallery")) {
                // Sony Ericsson
                it.setClassName("com.sonyericsson.gallery",
                        "com.sonyericsson.gallery.CropImage");
                return it;
            } else if (name.equals("com.htc.album")) {
                // HTC
                it.setClassName("com.htc.album",
                        "com.htc.album.TabPluginDevice.CropImage");
                return it;
            }
        }
        return null;

    }

    /**
     * Error type 0 is the generic failure; the dialog also shows this message for any type it does
     * not know. Each error helper finishes this activity after starting the dialog.
     */
    final void showGenericError() {
        Intent intent = new Intent(this, GalleryPickerErrorDialogActivity.class);
        intent.putExtra("picker_error_type", 0);
        intent.putExtra("is_from_otherapps", fromOtherApps);
        startActivity(intent);
        finish();
    }

    /**
     * Error type 2 makes the dialog show the image-too-small message.
     */
    final void showTooSmallError() {
        Intent intent = new Intent(this, GalleryPickerErrorDialogActivity.class);
        intent.putExtra("picker_error_type", 2);
        intent.putExtra("is_from_otherapps", fromOtherApps);
        startActivity(intent);
        finish();
    }

    /**
     * Error type 1 makes the dialog show the unsupported-format message.
     */
    private void showUnsupportedError() {
        Intent intent = new Intent(this, GalleryPickerErrorDialogActivity.class);
        intent.putExtra("picker_error_type", 1);
        intent.putExtra("is_from_otherapps", fromOtherApps);
        startActivity(intent);
        finish();
    }

    /**
     * Request code 0 is the gallery pick and 1 is the crop; any other code shows the generic
     * error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            Uri url = null;
            boolean isCanceled = false;
            boolean isOk = false;

            // Any result other than RESULT_OK counts as a cancel and returns to the main screen.
            // An OK result with no data or no URI falls through to the generic error instead.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    url = data.getData();
                    if (url != null) {
                        Logger.log("url = " + url.toString());
                        isOk = true;
                    } else {
                        Logger.log("uri is NULL!");
                    }
                } else {
                    Logger.log("data is NULL!");
                }
            } else {
                Logger.log("onActivityResult:not RESULT_OK");
                isCanceled = true;
            }

            if (isOk) {
                // get filepath from uri
                String path = null;
                Cursor cursor = null;
                // A content URI is resolved to a filesystem path through the MediaStore DATA
                // column, and a file URI already carries its path. Any other scheme is rejected.
                if (ContentResolver.SCHEME_CONTENT.equals(url.getScheme())) {
                    final ContentResolver cr = getContentResolver();
                    if (cr == null) {
                        Logger.logWarning("ContentResolver is null");
                        showGenericError();
                        return;
                    }

                    final String[] proj = { MediaStore.Images.Media.DATA };
                    try {
                        cursor = cr.query(url, proj, null, null, null);
                        if (cursor == null) {
                            Logger.logWarning("cursor is null");
                            showGenericError();
                            return;
                        }

                        // On an empty cursor moveToFirst returns false, so path stays null and the
                        // null check below shows the generic error.
                        if (cursor.moveToFirst() && cursor.getCount() > 0) {
                            path = cursor.getString(0);
                        }
                        if (path == null) {
                            Logger.logWarning("path is null");
                            showGenericError();
                            return;
                        }
                        Logger.log("this is a content: convert to " + path);
                    } catch (final Exception e) {
                        Logger.logWarning(url.toString() + " is not accessible");
                        Logger.logThrowable(e);
                        showGenericError();
                        return;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }
                } else if (ContentResolver.SCHEME_FILE.equals(url.getScheme())) {
                    path = url.getPath();
                    if (path == null) {
                        Logger.logWarning("path is null");
                        showGenericError();
                        return;
                    }
                    Logger.log("this is a file: " + path);
                } else {
                    Logger.logWarning("this is an unknown scheme");
                    showGenericError();
                    return;
                }

                // check filepath extension
                String ext = "jpg";
                final int extPos = path.lastIndexOf(".");
                if (extPos >= 0) {
                    ext = path.substring(extPos + 1);
                }

                final Uri fileUri = Uri.fromFile(new File(path));
                String mimeType = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
                // An extension the MIME map does not know gives the generic error, while a known
                // but other type, such as gif, gives the unsupported-format error.
                if (mimeType == null) {
                    Logger.logWarning("this is an unknown mime type. ext is "
                            + ext);
                    showGenericError();
                    return;
                } else if (mimeType.equals("image/jpeg")
                        || mimeType.equals("image/jpg")
                        || mimeType.equals("image/png")) {
                    // ok
                } else {
                    showUnsupportedError();
                    return;
                }

                // Shadows the prefs field but reads the same "sylalix_pref" file.
                final SharedPreferences prefs = getSharedPreferences(
                        "sylalix_pref", MODE_PRIVATE);
                // If the option has never been saved, it is off, so by default the picked image is
                // saved without cropping.
                final boolean isSquareAspect = prefs.getBoolean(
                        "is_square_aspect", false);

                final Intent it = findCropIntent();
                // The image is saved as is when the device is below API 8, when square aspect is
                // off, or when no known cropper is installed. The crop path is taken only when all
                // three allow it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO
                        || !isSquareAspect || it == null) {
                    new SaveGalleryPictureTask(GalleryPickerActivity.this).execute(fileUri.getPath());
                    return;
                }

                // prepare tmp directory
                final File root = Environment.getExternalStorageDirectory();
                final File tmpDir = new File(root, ".SylaLixTmp");
                boolean fileExist = true;
                if (!tmpDir.exists()) {
                    fileExist = false;
                    Logger.log("dir not exist. try to mkdir");
                    if (!tmpDir.mkdir()) {
                        Logger.log("fail to mkdir");
                    } else {
                        fileExist = true;
                    }
                }

                if (!fileExist) {
                    Logger.logDebug("failed to open tmp directory");
                    showGenericError();
                    return;
                }

                // crop intent exist
                importedFile = new File(tmpDir, "imported.jpg");

                // The crop activity gets the original URI, a 1:1 aspect, and an output URI
                // pointing at importedFile in JPEG format. return-data false asks it to write the
                // file rather than return a bitmap in the result.
                it.setData(url);
                it.putExtra("noFaceDetection", true);
                it.putExtra("output", Uri.fromFile(importedFile));
                it.putExtra("outputFormat",
                        Bitmap.CompressFormat.JPEG.name());
                it.putExtra("aspectX", 1);
                it.putExtra("aspectY", 1);
                it.putExtra("scale", true);
                it.putExtra("setWallpaper", false);
                it.putExtra("return-data", false);
                try {
                    startActivityForResult(it, 1);
                } catch (final ActivityNotFoundException e) {
                    Logger.log("cropper not found");
                    new SaveGalleryPictureTask(GalleryPickerActivity.this).execute(fileUri.getPath());
                }
            } else if (isCanceled) { // back from gallery
                launchMainActivity();
            } else {
                showGenericError();
                return;
            }
        } else if (requestCode == 1) {
            boolean isResultOk = false;
            boolean isCanceled = false;
            if (resultCode == RESULT_OK) {
                isResultOk = true;
            } else {
                isCanceled = true;
            }

            if (isResultOk) {
                // process the cropped photo
                final String saveTarget = Environment
                        .getExternalStorageDirectory()
                        + "/.SylaLixTmp/imported.jpg";
                // An OK result with no output file, for example when the cropper did not write
                // one, shows the generic error.
                final File f = new File(saveTarget);
                if (!f.exists()) {
                    Logger.logDebug("there are no images");
                    showGenericError();
                    return;
                }

                new SaveGalleryPictureTask(GalleryPickerActivity.this).execute(saveTarget);
            } else if (isCanceled) {
                // cropper cancelled
                launchMainActivity();
            } else {
                Logger.logDebug("crop failed");
                showGenericError();
            }
        } else {
            Logger.logDebug("unknown request code");
            showGenericError();
        }
    }

    /**
     * Set only when another app shared an image; its data holds that image's URI, when one was
     * passed.
     */
    Intent dataIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_picker);

        prefs = getSharedPreferences("sylalix_pref", MODE_PRIVATE);
        loadingView = (ProgressBar) findViewById(R.id.gallery_picker_loadingview);

        Intent intent = getIntent();
        fromOtherApps = intent.getBooleanExtra("is_from_otherapps", false);

        // For a shared image no gallery picker is launched; the URI is only stored in dataIntent.
        if (fromOtherApps) {
            dataIntent = new Intent();
            Uri fileUri = intent.getParcelableExtra("uri_from_otherapps");
            if (fileUri != null) {
                Logger.log("fileUri=" + fileUri.toString());
                dataIntent.setData(fileUri);
            }
        } else {
            final Intent it = new Intent();
            it.setType("image/*");
            it.setAction(Intent.ACTION_PICK);
            try {
                startActivityForResult(it, 0);
            } catch (final ActivityNotFoundException e) {
                showGenericError();
            }
        }

        // The service stays bound until onDestroy unbinds it with the same connection object.
        bindService(new Intent(this, ThumbnailManagerService.class),
                serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Created during construction, before onCreate, so it is ready when bindService uses it.
     */
    private ServiceConnection serviceConnection = new GalleryServiceConnection(
            this);

    @Override
    protected void onDestroy() {
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Back is consumed on key down without calling super, so the default finish never runs; only
     * onKeyUp acts on it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Releasing back returns to the main screen instead of leaving the user on the empty picker.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                launchMainActivity();
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }
}
