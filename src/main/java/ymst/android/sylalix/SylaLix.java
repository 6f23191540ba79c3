/*
 * Application class that prepares shared resources when the process starts. It extracts the files
 * in the "resource" asset folder into .SylaLixTmp on external storage through DarkroomHelper. It
 * then loads four Source Sans typefaces from assets once and hands them out through getters. Other
 * code can reach them by casting the application context.
 */
package ymst.android.sylalix;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;

import com.sylalix.darkroom.DarkroomHelper;

import java.io.File;
import java.io.IOException;

import ymst.android.sylalix.util.Logger;

public class SylaLix extends Application {

    /**
     * Lists the files under the "resource" asset folder and extracts them into .SylaLixTmp on
     * external storage. A listing IOException or an empty folder skips extraction instead of
     * failing startup.
     */
    private void copyAssetResources() {
        // extract bundled resources into the temp directory
        AssetManager assman = getResources().getAssets();
        String[] filenameList = null;
        try {
            filenameList = assman.list("resource");
        } catch (IOException e) {
            Logger.logThrowable(e);
        }
        if (filenameList != null && filenameList.length != 0) {
            DarkroomHelper.extractResources(
                    getApplicationContext(), filenameList,
                    new File(Environment.getExternalStorageDirectory(),
                            ".SylaLixTmp"));
        }
    }

    /**
     * Each typeface is assigned only in onCreate, so a getter returns null if it is called before
     * that runs.
     */
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private Typeface semiboldTypeface;
    private Typeface lightTypeface;

    public Typeface getRegularTypeface() {
        return regularTypeface;
    }

    public Typeface getBoldTypeface() {
        return boldTypeface;
    }

    public Typeface getSemiboldTypeface() {
        return semiboldTypeface;
    }

    public Typeface getLightTypeface() {
        return lightTypeface;
    }

    @Override
    public void onCreate() {
        // Resources are extracted before the fonts are loaded. Typeface.createFromAsset throws a
        // RuntimeException if a font file is missing, which would stop startup.
        copyAssetResources();

        regularTypeface = Typeface.createFromAsset(getAssets(),
                "font/SourceSansScaled-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(),
                "font/SourceSansScaled-Bold.ttf");
        semiboldTypeface = Typeface.createFromAsset(getAssets(),
                "font/SourceSansScaled-Semibold.ttf");
        lightTypeface = Typeface.createFromAsset(getAssets(),
                "font/SourceSansScaled-Light.ttf");
    }
}
