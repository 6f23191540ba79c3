/*
 * Saves the edited photo in the background. The effect chosen in preferences is applied to the
 * editor's preview file, and the result is moved into a SylaLix folder on external storage. It is
 * then either copied to an output uri supplied by another app or registered in the media store.
 * onPreExecute marks the editor busy and shows the loading view; onPostExecute usually hides that
 * view and, after a failed save that was not cancelled, closes the editor.
 */
package ymst.android.sylalix;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.sylalix.darkroom.DarkroomHelper;
import com.sylalix.darkroom.image.effect.AbstractImageEffect;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import ymst.android.sylalix.effect.EffectFactory;
import ymst.android.sylalix.filter.EffectProvider;
import ymst.android.sylalix.filter.FilterUtils;
import ymst.android.sylalix.util.FileUtils;
import ymst.android.sylalix.util.Logger;
import ymst.android.sylalix.util.TempFiles;

class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
	final PhotoEditorActivity activity;
	
	SaveImageTask(PhotoEditorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		// Set on the UI thread before doInBackground starts, so the editor is marked busy for the
		// whole save.
		activity.processing = true;
		activity.loadingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * メディアストアに画像を登録します。
	 */
	private boolean registerInMediaStore(File imageFile) {
		Logger.log("finalizePhoto: try to call mediascanner: path=" + imageFile);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, imageFile.getName());
		values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
		values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().getTime());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The bucket is the photo's folder. Locale.US keeps the lowercasing independent of the
		// device locale, so the same folder always hashes to the same bucket id.
		values.put(MediaStore.Images.ImageColumns.BUCKET_ID,
				imageFile.getParentFile().getPath().toLowerCase(Locale.US).hashCode());
		values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, imageFile.getParentFile().getName()
				.toLowerCase(Locale.US));
		values.put("_data", imageFile.getPath());
		Uri uri = null;
		try {
			uri = activity.getApplicationContext().getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			Logger.logWarning("catch exception on contentResolver.insert()");
			Logger.logThrowable(e);
			return false;
		}
		// Set as soon as the insert returns without throwing, even when the uri is null.
		activity.mediaStoreInserted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Logger.log("ICS, skip calling mediascanner");
			if (uri == null) {
				Logger.logWarning("image's url is null");
				return false;
			} else {
				activity.processing = false;
				activity.shareOrReturnToCamera(uri);
				return true;
			}
		} else {
			// Created with the path and JPEG type; the method returns true right after
			// constructing it.
			new MediaScanNotifier(activity, imageFile.getPath(), "image/jpeg");
		}
		return true;
	}

	/**
	 * Returns the copy result on the other-app path and the media-store result otherwise; returns
	 * false when the task is cancelled, the preview file is missing or the move fails.
	 */
	protected Boolean saveImage(Void... p) {
		boolean result = false;
		// The name carries System.currentTimeMillis(), so saves made in different milliseconds get
		// different files.
		String filename = "FxCam_" + System.currentTimeMillis() + ".jpg";
		File imageFolder = new File(Environment.getExternalStorageDirectory(), "SylaLix");
		File imageFile = new File(imageFolder, filename);
		if (!imageFolder.exists()) {
			Logger.log("dir not exist. try to mkdir");
			// A failed mkdir is only logged; saving carries on regardless.
			boolean mkdirResult = imageFolder.mkdir();
			if (!mkdirResult) {
				Logger.log("fail to mkdir");
			}
		}
		if (isCancelled()) {
			activity.processing = false;
			return false;
		}
		// The preview's file, already mirrored, turned and cropped as the editor shows it.
		File sourceFile = activity.editState.getThumbnailFile();
		File tempFile = TempFiles.createTempFile();
		boolean moveResult = false;
		if (sourceFile.exists()) {
			AbstractImageEffect effectObj = null;
			// An additionalEffectId of -1 selects the primary filter from preferences; any other
			// value selects the last additional filter, and the id itself is not passed on.
			if (activity.additionalEffectId == -1) {
				effectObj = new EffectFactory(FilterUtils.getLastFilter(activity.preferences)).createPrimaryEffect(sourceFile,
						tempFile);
			} else {
				effectObj = new EffectFactory(EffectProvider.getLastAdditionalFilter(activity.preferences)).createSecondaryEffect(
						sourceFile, tempFile);
			}
			if (effectObj != null) {
				// The effect's options follow the editor: frame mode comes from preferences, and
				// auto adjust, random seed and tilt-shift come from the edit state.
				effectObj.setResourcesDirectory(DarkroomHelper.getResourcesDirectory());
				if (FilterUtils.isFrameEnabled(activity.preferences)) {
					effectObj.setUsesAlternativeMode();
				}
				effectObj.setUsesHistogramEqualization(activity.editState.isAutoAdjustEnabled());
				effectObj.setRandomSeed(activity.editState.getRandomSeed());
				// Field blur needs both tilt-shift enabled and a focus rectangle; its amount is
				// fixed at 0.66 here.
				if (activity.editState.isTiltShiftEnabled() && activity.editState.getRotatedRect() != null) {
					effectObj.setUsesFieldBlur(true);
					effectObj.setFieldBlurAmount(0.66f);
					effectObj.setFieldBlurFocusArea(activity.editState.getRotatedRect());
				} else {
					effectObj.setUsesFieldBlur(false);
				}
				effectObj.apply();
			}
			// If the effect produced no output, the preview's file is copied unaltered so that
			// something is still saved.
			if (!tempFile.exists()) {
				// エフェクト処理に失敗⇒コピーで対応
				FileUtils.copyFile(sourceFile, tempFile);
			}
			// Second check, after the effect step; the temp file is deleted, and imageFile has not
			// been created yet.
			if (isCancelled()) {
				activity.processing = false;
				if (tempFile.exists()) {
					tempFile.delete();
				}
				return false;
			}
			// moveResult stays false when the preview file is missing, which later skips
			// media-store registration.
			moveResult = FileUtils.moveFile(tempFile, imageFile);
		}
		// When another app supplied an output uri, the image is copied there and the SylaLix file
		// is deleted. The copy result is returned and no media-store entry is made.
		if (activity.fromOtherApps && activity.uriToSave != null) {
			// Only the uri's path is used, read as a plain file path.
			File dst = new File(activity.uriToSave.getPath());
			Logger.log("from capture intent, try to copy it from " + imageFile.getPath()
					+ " to " + dst.getPath());
			boolean outputFileSaveResult = false;
			if (imageFile != null && dst != null) {
				// A destination inside the app's own data directory is refused, and the method
				// then returns false.
				if (isInAppDataDirectory(dst)) {
					Logger.logWarning("output path is inside the app data directory: " + dst.getPath());
				} else {
					outputFileSaveResult = FileUtils.copyFile(imageFile, dst);
				}
				imageFile.delete();
			}
			return outputFileSaveResult;
		} else {
			if (moveResult) {
				result = registerInMediaStore(imageFile);
			}
		}
		return result;
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. Appending
	 * the separator keeps a sibling from matching: with dataDir /data/data/x, /data/data/x/f
	 * matches but /data/data/xy/f does not. If canonicalisation throws, the file counts as inside,
	 * so the copy is refused.
	 */
	private boolean isInAppDataDirectory(File file) {
		try {
			String dataDir = new File(activity.getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			Logger.logThrowable(e);
			return true;
		}
	}

	/**
	 * On a true result only the loading view may change; on false, processing is cleared and the
	 * editor is closed unless the task was cancelled.
	 */
	protected void onSaveFinished(Boolean result) {
		Intent i = activity.getIntent();
		String action = null;
		if (i != null) {
			action = i.getAction();
		}
		// The loading view is hidden here unless the launching intent's action is
		// ADD_PHOTO_TO_PROFILE_BOARD.
		if (action == null
				|| !"com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD".equals(action)) {
			activity.loadingView.setVisibility(View.GONE);
		}
		if (result) {
			// 成功
		} else {
			if (isCancelled()) {
				activity.processing = false;
				Logger.log("SaveImageTask: Cancelled");
			} else {
				activity.processing = false;
				activity.closeEditor();
			}
		}
	}

	@Override
	protected Boolean doInBackground(Void... p) {
		// Runs on a worker thread; all file and effect work happens in saveImage.
		return saveImage(p);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onSaveFinished(result);
	}
}
