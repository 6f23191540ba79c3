/*
 * onPreExecute shows the gallery picker's loading view on the UI thread. doInBackground checks the
 * size, prepares the temp folder, copies the file and changes the copy in place. onPostExecute
 * hides the loading view and either shows an error or starts the editor. The outputFile field
 * carries the path from the background step to onPostExecute.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;

import com.sylalix.darkroom.ImageOperations;
import com.sylalix.darkroom.model.Dimension;

import java.io.File;

import ymst.android.sylalix.util.DimensionCalculator;
import ymst.android.sylalix.util.FileUtils;
import ymst.android.sylalix.util.Logger;

/**
 * Copies a picked image to .SylaLixTmp/original.jpg, crops or shrinks it, then opens the editor.
 * It returns 0 on success, -1 on a general error and -2 when the image is too small.
 */
class SaveGalleryPictureTask extends AsyncTask<String, Void, Integer> {

    final GalleryPickerActivity activity;

    /**
     * Set only on the path that returns 0, so the success branch of onPostExecute can rely on it.
     */
    private File outputFile;

    SaveGalleryPictureTask(final GalleryPickerActivity self) {
        activity = self;
    }

    @Override
    protected void onPreExecute() {
        Logger.log("SavePictureTask onPreExecute: " + SystemClock.uptimeMillis());
        activity.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected Integer doInBackground(final String... params) {
        Logger.log("SavePictureTask doInBackground: " + SystemClock.uptimeMillis());
        int result = 0;

        String inputPath = null;
        // Only the first parameter is used; any others are ignored.
        if (params != null && params.length > 0) {
            inputPath = params[0];
        }

        if (inputPath == null) {
            // no image specified
            result = -1;
        } else {
            File inputFile = new File(inputPath);

            Dimension dm = DimensionCalculator.calculateDimension(inputFile);
            // Either side below 128 px gives -2. For example, 100x2000 is rejected even though its
            // long side is large.
            if (dm.getWidth() < 128 || dm.getHeight() < 128) {
                result = -2;
            } else {
                // scale so that the longer side fits in 800px
                float ratio = 800f / Math.max(dm.getWidth(), dm.getHeight());

                int dirResult = 1;
                File sdRoot = Environment.getExternalStorageDirectory();
                File dir = new File(sdRoot, ".SylaLixTmp");
                // mkdir creates only this one folder. If it is missing and cannot be made, the
                // task returns -1.
                if (!dir.exists()) {
                    Logger.log("dir not exist. try to mkdir");
                    boolean bCreated = dir.mkdir();
                    if (!bCreated) {
                        Logger.log("fail to mkdir");
                        dirResult = 0;
                    }
                }
                if (dirResult == 0) {
                    result = -1;
                } else {
                    outputFile = new File(dir, "original.jpg");

                    // The picked file is copied first and every later operation uses outputFile as
                    // both source and target, so the picked file is left as it is.
                    FileUtils.copyFile(inputFile, outputFile);

                    SharedPreferences prefs =
                            activity.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
                    // Read from the "sylalix_pref" file, default false. When set, the square crop
                    // replaces the ratio resize.
                    boolean isSquareAspect = prefs.getBoolean("is_square_aspect", false);
                    if (isSquareAspect) {
                        // crop to a square
                        ImageOperations.cropAndResizeWithSize(outputFile, outputFile, 800, 800, ImageOperations.INTERPOLATION_ADAPTIVE);
                    } else if (ratio < 1.0f) {
                        // Resizes only when shrinking. For 1600x1200, ratio is 800/1600 = 0.5,
                        // giving 800x600. For 640x480, ratio is 1.25, so the copy is left at full
                        // size.
                        ImageOperations.resizeWithScale(outputFile, outputFile, ratio, ImageOperations.INTERPOLATION_ADAPTIVE);
                    }

                    result = 0;
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(final Integer result) {
        activity.loadingView.setVisibility(View.GONE);
        // Unboxes the result. Any value other than -1 and -2, which here can only be 0, takes the
        // editor path.
        switch (result) {
        case -1:
            activity.showGenericError();
            break;
        case -2:
            activity.showTooSmallError();
            break;
        default:
            Intent intent = new Intent(activity, PhotoEditorActivity.class);
            intent.putExtra("URI_FROM_TAKEPICMAIN", outputFile.toString());
            intent.putExtra("after_share", true);
            intent.putExtra("is_from_otherapps", activity.fromOtherApps);
            activity.startActivity(intent);
            // finish only schedules teardown, so the call below still runs on this activity.
            activity.finish();

            // Thumbnails are generated from the same temp file the editor was just given.
            activity.generateThumbnails(outputFile);
            break;
        }
    }

}
