/*
 * Reports free space in kilobytes on external and internal storage and whether external storage is
 * mounted. It also formats the version of one fixed package. The space methods compute blocks
 * times block size, divide by 1024, and return 0 when StatFs throws.
 */
package ymst.android.sylalix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

public final class SystemInfo {
    public static long getSdCardAvailableKb() {
        long availableBlocks = 0, blockSize = 0, ret = 0;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
            availableBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();
            // Both factors are long, so the product cannot overflow int: 1000 blocks of 4096 bytes
            // give 4096000 bytes, which is 4000 KB.
            ret = ((availableBlocks * blockSize) / 1024);

            Logger.log("sd card: available blocks= " + Long.toString(availableBlocks));
            Logger.log("sd card: block size= " + Long.toString(blockSize));
            Logger.log("sd card = " + Long.toString(ret));

        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return ret;
    }
    
    public static String getAppVersion(Context context) {
        String result;
        try {
            // Looks up a hard-coded package name rather than the context's own package.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.thebitcellar.android.sylalix.classic", PackageManager.GET_META_DATA);
            int numericVersion = packageInfo.versionCode;
            String nameVersion = packageInfo.versionName;
            // versionName "1.2" with versionCode 5 gives "1.2 (5)".
            result = nameVersion + " (" + Integer.toString(numericVersion) + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // Returned when that package is not installed.
            result = "unknown";
            Logger.logThrowable(e);
        }
        return result;
    }

    public static long getInternalAvailableKb() {
        long availableBlocks = 0, blockSize = 0, ret = 0;
        try {
            StatFs stat = new StatFs(Environment
                    .getDataDirectory().getAbsolutePath());
            availableBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();
            // Same arithmetic as the external case, applied to the data directory.
            ret = ((availableBlocks * blockSize) / 1024);

            Logger.log("internal memory: available blocks= " + Long.toString(availableBlocks));
            Logger.log("internal memory: block size= " + Long.toString(blockSize));
            Logger.log("internal memory = " + Long.toString(ret));

        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return ret;
    }

    public static boolean isSdCardMounted() {
        // True only for the exact mounted state; any other state, including read-only, gives
        // false.
        return (Environment.getExternalStorageState()
                .equalsIgnoreCase(Environment.MEDIA_MOUNTED));
    }
}
