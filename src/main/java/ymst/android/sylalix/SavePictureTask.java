/*
 * The background step writes main.jpegData to the temp file, records the path in main.photoPath
 * and may copy the file to the public folder. The result is a flag value: 4 means the temp write
 * failed and 8 means the temp folder was unavailable. onPostExecute finishes the activity on any
 * nonzero value and opens the editor on 0. It reads and writes jpegData, photoPath,
 * saveOriginalPhoto and prefs on the shared TakePictureMain.
 */
package ymst.android.sylalix;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import ymst.android.sylalix.util.IoUtils;
import ymst.android.sylalix.util.Logger;

/**
 * Writes the captured JPEG to .SylaLixTmp/original.jpg on external storage. It then opens the
 * editor, or finishes the activity on failure.
 */
class SavePictureTask extends AsyncTask<Void, Void, Integer> {

    final TakePictureMain main;

    SavePictureTask(final TakePictureMain activity) {
        main = activity;
    }

    @Override
    protected void onPreExecute() {
        Logger.log("SavePictureTask onPreExecute: " + SystemClock.uptimeMillis());
    }

    /**
     * Copies the temporary picture into the SylaLix folder on external storage.
     */
    private void copyToGallery(final File tempFile) throws IOException {
        // The name uses the current millis, e.g. FxCam_1000.jpg at 1000 ms. SylaLix is created
        // when missing.
        String pictureName = "FxCam_" + System.currentTimeMillis() + ".jpg";
        File galleryDir = new File(Environment.getExternalStorageDirectory(), "SylaLix");
        // The mkdir result is ignored. If the folder is still missing, the FileOutputStream below
        // throws, and doInBackground catches and logs that exception.
        galleryDir.mkdir();
        File filepath = new File(galleryDir, pictureName);

        FileInputStream cin = new FileInputStream(tempFile);
        FileChannel ic = cin.getChannel();
        FileOutputStream cout;
        try {
            cout = new FileOutputStream(filepath);
        } catch (IOException e) {
            // If the output cannot be opened, the input stream is closed before rethrowing.
            IoUtils.closeQuietly(cin);
            throw e;
        }
        FileChannel oc = cout.getChannel();
        try {
            ic.transferTo(0, ic.size(), oc);
        } finally {
            ic.close();
            oc.close();
        }

        cin.close();
        cout.close();
    }

    @Override
    protected Integer doInBackground(final Void... params) {
        Logger.log("SavePictureTask doInBackground: " + SystemClock.uptimeMillis());
        int result = 0;
        boolean bDirOk = true;
        File sdRoot = Environment.getExternalStorageDirectory();
        File dir = new File(sdRoot, ".SylaLixTmp");
        if (!dir.exists()) {
            Logger.log("dir not exist. try to mkdir");
            boolean bCreated = dir.mkdir();
            if (!bCreated) {
                Logger.log("fail to mkdir");
                bDirOk = false;
            }
        }

        File file = new File(dir, "original.jpg");
        if (bDirOk) {
            try {
                // Overwrites any earlier original.jpg, so each capture replaces the last temp
                // picture.
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(main.jpegData);
                } finally {
                    fos.close();
                }
                // Set only after the stream has closed without error.
                main.photoPath = file.toString();
            } catch (IOException e) {
                Logger.log("SavePictureTask IOException");
                Logger.logThrowable(e);
                result |= 4;
                // A null path also stops the gallery copy below.
                main.photoPath = null;
            }
            // saveOriginalPhoto comes from "save_original_photo" (default false). The gallery copy
            // runs only when it is true and the temp write succeeded.
            main.saveOriginalPhoto = main.prefs.getBoolean("save_original_photo", false);
            if (main.saveOriginalPhoto && main.photoPath != null) {
                try {
                    // A failed gallery copy is only logged. result stays 0, so the editor still
                    // opens.
                    copyToGallery(file);
                } catch (IOException e) {
                    Logger.log("SavePictureTask IOException");
                    Logger.logThrowable(e);
                }
            }
        } else {
            // The temp folder could not be made, so no write is tried.
            result |= 8;
            main.photoPath = null;
        }

        return result;
    }

    @Override
    protected void onPostExecute(final Integer result) {
        // Either flag, 4 or 8, ends the activity instead of opening the editor.
        if (result != 0) {
            Logger.logWarning("Failed to save original jpeg file. returncode=" + result);
            main.finish();
        } else {
            Logger.logWarning("Success to save original jpeg file");
            main.openPhotoEditor();
        }
    }

}
