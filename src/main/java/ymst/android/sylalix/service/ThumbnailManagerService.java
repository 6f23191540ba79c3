/*
 * Bound service that turns the photo described by the current PhotoEditState into a filtered
 * preview in three file steps. A thumbnail task writes the scaled file from the source. A filter
 * task then crops or copies the scaled file into the thumbnail file and applies an effect into
 * filteredFile. Clients bind through ServiceBinder, call setSettings before starting tasks,
 * register callbacks with addListener, and read the result with getFilteredBitmap. A start request
 * while a task of the same kind is pending or running, and not cancelled, makes each listener's
 * onFailed run instead of starting another task.
 */
package ymst.android.sylalix.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.sylalix.darkroom.DarkroomHelper;
import com.sylalix.darkroom.ImageOperations;
import com.sylalix.darkroom.image.effect.AbstractImageEffect;
import com.sylalix.darkroom.model.Dimension;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import ymst.android.sylalix.effect.EffectFactory;
import ymst.android.sylalix.filter.PhotoEditState;
import ymst.android.sylalix.util.DimensionCalculator;
import ymst.android.sylalix.util.FileUtils;
import ymst.android.sylalix.util.Logger;
import ymst.android.sylalix.util.TempFiles;

public class ThumbnailManagerService extends Service {
    /**
     * Every filter run writes to this one path, so each run overwrites the previous result.
     */
    public static final File filteredFile = new File(TempFiles.getTempDirectory(), "filtered.jpg");
    private ThumbnailTask thumbnailTask;
    private FilterTask filterTask;
    private int lastEffectType;
    private IBinder binder = new ServiceBinder(this);
    PhotoEditState settings;
    /**
     * Being a HashSet, adding the same listener twice keeps a single entry. The tasks iterate it
     * on the main thread after finishing.
     */
    Set<ThumbnailCallback> listeners = new HashSet<ThumbnailCallback>();

    /**
     * Success is judged by filteredFile existing afterwards, so the old file is deleted first. A
     * leftover file would otherwise count as success. alternateMode selects the secondary effect
     * and false selects the primary one. There is no effect, and so no success, when the factory
     * returns null.
     */
    final boolean applyFilter(File file, int effectType, boolean alternateMode) {
        boolean result = true;
        if (filteredFile.exists()) {
            filteredFile.delete();
        }
        AbstractImageEffect effect = null;
        if (alternateMode) {
            effect = new EffectFactory(effectType).createSecondaryEffect(file, filteredFile);
        } else {
            effect = new EffectFactory(effectType).createPrimaryEffect(file, filteredFile);
        }
        if (effect != null) {
            effect.setResourcesDirectory(DarkroomHelper.getResourcesDirectory());
            if (settings.isFrameEnabled()) {
                effect.setUsesAlternativeMode();
            }
            effect.setUsesHistogramEqualization(settings.isAutoAdjustEnabled());
            // A seed of 0 or below lets the effect choose its own seed. After a successful run,
            // the seed the effect used is stored back into settings, so later runs pass that same
            // seed.
            if (settings.getRandomSeed() > 0) {
                effect.setRandomSeed(settings.getRandomSeed());
            }
            // Field blur is used only when tilt-shift is on and a focus rect exists; otherwise it
            // is switched off explicitly.
            if (settings.isTiltShiftEnabled() && settings.getRotatedRect() != null) {
                effect.setUsesFieldBlur(true);
                effect.setFieldBlurAmount(0.66f);
                effect.setFieldBlurFocusArea(settings.getRotatedRect());
            } else {
                effect.setUsesFieldBlur(false);
            }
            effect.apply();
            result = filteredFile.exists();
            if (result) {
                settings.setRandomSeed(effect.getRandomSeed());
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Fits the image into a fixed box: 800x600 for a landscape source, 600x800 when the height is
     * equal or larger, and 800x800 when square aspect is set.
     */
    final boolean createStandardThumbnail() {
        int maxHeight = 600;
        int maxWidth = 800;

        File file = settings.getScaledFile();
        boolean result = false;
        // Success is judged by the file existing afterwards, so a leftover file must be removed
        // first. If it can't be removed, the method returns false.
        if (file.exists() && !file.delete()) {
            return false;
        }
        if (settings.isSquareAspect()) {
            maxHeight = maxWidth;
        } else {
            Dimension dim = DimensionCalculator.calculateDimension(settings.getSourceFile());
            if (dim.getWidth() > dim.getHeight()) {
                // nothing
            } else {
                // swap parameters
                int n = maxWidth;
                maxWidth = maxHeight;
                maxHeight = n;
            }
        }
        File src = settings.getSourceFile();
        // Flipping writes into the output file, and src then points there, so the resize reads the
        // flipped copy and overwrites it in place.
        if (settings.isMirrored()) {
            // Mirror
            ImageOperations.flipHorizontally(src, file);
            src = file;
        }
        // Resize
        ImageOperations.cropAndResizeWithSize(src, file, maxWidth, maxHeight, ImageOperations.INTERPOLATION_ADAPTIVE);
        // Rotation runs after the resize, on the output file, and only for positive values.
        if (settings.getRotation() > 0) {
            ImageOperations.rotate(file, file, settings.getRotation());
        }
        result = file.exists();
        return result;
    }

    /**
     * Keeps the source ratio with the longer side at 800: a 4000x3000 source gives 800x600, and a
     * 3000x4000 source gives 600x800. The int cast truncates, so 1000x333 gives 800x266. An
     * equal-sided source, or square aspect, gives 800x800.
     */
    final boolean createScaledThumbnail() {
        int maxWidth = 800;
        int maxHeight;
        File file = settings.getScaledFile();
        boolean result = false;
        if (file.exists() && !file.delete()) {
            return false;
        }
        if (settings.isSquareAspect()) {
            // Square
            maxHeight = 800;
        } else {
            // The ratio comes from the unrotated source, because rotation is applied only after
            // the resize.
            Dimension dim = DimensionCalculator.calculateDimension(settings.getSourceFile());
            if (dim.getWidth() > dim.getHeight()) {
                maxHeight = (int) (dim.getHeight() * 800.0f / dim.getWidth());
            } else {
                maxWidth = (int) (dim.getWidth() * 800.0f / dim.getHeight());
                maxHeight = 800;
            }
        }
        File src = settings.getSourceFile();
        if (settings.isMirrored()) {
            // Mirror
            ImageOperations.flipHorizontally(src, file);
            src = file;
        }
        // Resize
        ImageOperations.cropAndResizeWithSize(src, file, maxWidth, maxHeight, ImageOperations.INTERPOLATION_ADAPTIVE);
        if (settings.getRotation() > 0) {
            ImageOperations.rotate(file, file, settings.getRotation());
        }
        result = file.exists();
        return result;
    }

    /**
     * Reads the scaled file left by an earlier thumbnail task. It crops only when a crop was
     * confirmed and a crop rect exists; otherwise it copies the file unchanged.
     */
    final boolean createCroppedThumbnail() {
        File dst = settings.getThumbnailFile();
        boolean result = false;
        if (dst.exists() && !dst.delete()) {
            return false;
        }

        File src = settings.getScaledFile();
        if (settings.isCropped() && settings.getCropRect() != null) {
            // Crop
            ImageOperations.cropInRect(src, dst, settings.getCropRect());
        } else {
            // Copy unchanged
            FileUtils.copyFile(src, dst);
        }
        result = dst.exists();
        return result;
    }

    public PhotoEditState getSettings() {
        return settings;
    }

    /**
     * Type 1 builds the standard fixed-box thumbnail; any other value builds the scaled one.
     */
    public void startTask(int thumbnailType) {
        if (thumbnailTask == null || !thumbnailTask.isRunning()) {
            switch (thumbnailType) {
                case 1:
                    thumbnailTask = new ThumbnailTask(this);
                    break;
                default:
                    thumbnailTask = new ResizeThumbnailTask(this);
                    break;
            }
            // An AsyncTask instance can run only once, which is why a new task object is created
            // for every start.
            thumbnailTask.execute();
        } else {
            for (ThumbnailCallback listener : listeners) {
                listener.onFailed();
            }
        }
    }

    /**
     * Deletes the old filter output and the new settings' thumbnail file, so an image from an
     * earlier photo is not shown or taken for a fresh result. Tasks dereference settings, so a
     * non-null value must be set before any start.
     */
    public void setSettings(PhotoEditState settings) {
        if (filteredFile.exists()) {
            filteredFile.delete();
        }
        this.settings = settings;
        if (this.settings != null) {
            if (settings.getThumbnailFile().exists()) {
                settings.getThumbnailFile().delete();
            }
        }
    }

    public void addListener(ThumbnailCallback listener) {
        listeners.add(listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * True if either task is pending or running and not cancelled.
     */
    public boolean isTaskRunning() {
        return thumbnailTask != null && thumbnailTask.isRunning() || filterTask != null && filterTask.isRunning();
    }

    /**
     * cancel(true) also interrupts the worker thread. Only filterTask is cleared; a cancelled
     * thumbnailTask stays in place, but its isRunning is then false, so startTask can still start
     * a new one.
     */
    public void cancelTasks() {
        if (thumbnailTask != null && thumbnailTask.isRunning()) {
            thumbnailTask.cancel(true);
        }
        if (filterTask != null && filterTask.isRunning()) {
            filterTask.cancel(true);
        }
        filterTask = null;
    }

    /**
     * lastEffectType is recorded only here, so restartFilterTask repeats the last primary run and
     * never an alternate one. It is 0 if no primary run has started.
     */
    public void startFilterTask(int effectType) {
        if (filterTask == null || !filterTask.isRunning()) {
            lastEffectType = effectType;
            filterTask = new FilterTask(this);
            filterTask.execute(effectType);
        } else {
            for (ThumbnailCallback listener : listeners) {
                listener.onFailed();
            }
        }
    }

    public void removeListener(ThumbnailCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Repeats a primary run with the last recorded effect type.
     */
    public void restartFilterTask() {
        startFilterTask(lastEffectType);
    }

    /**
     * Uses the secondary effect and leaves lastEffectType unchanged.
     */
    public void startAlternateFilterTask(int effectType) {
        if (filterTask == null || !filterTask.isRunning()) {
            filterTask = new FilterTask(this, true);
            filterTask.execute(effectType);
        } else {
            for (ThumbnailCallback listener : listeners) {
                listener.onFailed();
            }
        }
    }

    /**
     * Decodes the whole file on the calling thread. Returns null when there is no filter output,
     * when decoding fails, or when decoding throws, including OutOfMemoryError; a throw is logged
     * before a garbage collection is requested.
     */
    public Bitmap getFilteredBitmap() {
        Bitmap bitmap = null;
        if (filteredFile.exists()) {
            try {
                bitmap = BitmapFactory.decodeFile(filteredFile.getPath());
            } catch (Throwable e) {
                Logger.logThrowable(e);
                System.gc();
            }
        }
        return bitmap;
    }
}
