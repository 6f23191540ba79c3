/*
 * Shows a filtered preview of a photo and lets the user pick a filter thumbnail, an additional
 * effect, a crop, a frame, auto-adjust and tilt-shift before saving or sharing. All settings live
 * in the PhotoEditState held in editState, which is handed to ThumbnailManagerService; the service
 * renders the filtered bitmap, and updatePreview reads it back. Each toggle writes editState and
 * sometimes preferences, cancels any running service task, and restarts either the regular filter
 * task or, when additionalEffectId is not -1, the alternate task for that effect. Sub-screens run
 * through startActivityForResult with request codes 0 for additional effects, 1 for the cropper
 * and 2 for the share chooser, and onActivityResult handles each one. Saving and sharing go
 * through SaveImageTask, while the processing flag blocks most buttons during that work.
 */
package ymst.android.sylalix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalix.darkroom.model.Dimension;
import com.nineoldandroids.view.ViewHelper;
import com.thebitcellar.android.sylalix.classic.R;

import java.io.File;
import java.util.ArrayList;

import ymst.android.sylalix.filter.EffectProvider;
import ymst.android.sylalix.filter.EffectType;
import ymst.android.sylalix.filter.FilterUtils;
import ymst.android.sylalix.filter.PhotoEditState;
import ymst.android.sylalix.service.ServiceBinder;
import ymst.android.sylalix.service.ThumbnailCallback;
import ymst.android.sylalix.service.ThumbnailManagerService;
import ymst.android.sylalix.util.Logger;
import ymst.android.sylalix.view.TouchImageView;
import ymst.android.sylalix.view.TouchImageView.OnTouchUpListener;

/**
 * プレビュー写真画面を表示するActivity
 */
public class PhotoEditorActivity extends StorageCheckActivity
implements ServiceConnection, View.OnClickListener, OnTouchUpListener {

	/**
	 * onServiceConnected may replace this with the service's own settings object, so other
	 * references to the old instance can go stale.
	 */
	PhotoEditState editState;
	
	private FilterUtils filterUtils;

	private LinearLayout actionBar;
	private LinearLayout backButton;
	private ImageButton frameButton;
	private ImageButton cropButton;
	private ImageButton autoAdjustButton;
	private ImageButton tiltShiftButton;
	private ImageButton nextButton;
	private ImageButton shareButton;
	private ImageButton additionalEffectButton;
	
	private ImageView imageView;
	TouchImageView tiltArea;
	private LinearLayout thumbsContainer;
	private SaveImageTask processTask;
	/** ボタンでの連打を避けるためのフラグ */
	volatile boolean processing = false;

	LinearLayout loadingView;
	Uri uriToSave = null;
	/**
	 * Set only by the share button and consumed once by shareOrReturnToCamera, so a later save
	 * returns to the camera.
	 */
	private boolean shareRequested = false;
	/** 別のアプリからこのアクティビティが起動されたかどうかを示すフラグ */
	boolean fromOtherApps;
	private boolean fromCamera;
	/**
	 * When true, onCreate opens the cropper at once, and cancelling that first crop closes the
	 * editor.
	 */
	private boolean afterShare;
	/**
	 * Becomes true as soon as the cropper returns RESULT_OK with data, before the rect extra is
	 * checked.
	 */
	private boolean cropped = false;
	ThumbnailManagerService thumbnailService;
	SharedPreferences preferences;
	HorizontalScrollView thumbsScrollView;
	/** -1 は追加エフェクト未選択 */
	int additionalEffectId = -1;

    ThumbnailCallback serviceListener = new PhotoEditorServiceCallback(this);

	boolean mediaStoreInserted = false;
	
	/**
	 * The frame button is shown only for filters that have a frame, and its selected state comes
	 * from the stored regular frame preference.
	 */
	final void updateFrameButton(final int filterId) {
		if (this.filterUtils.hasFrame(filterId)) {
			this.frameButton.setVisibility(View.VISIBLE);
			setFrameSelected(FilterUtils.isFrameEnabled(this.preferences));
		}
		else {
			this.frameButton.setVisibility(View.GONE);
		}
	}

	/** 共有が要求されていれば共有先選択画面を開き、そうでなければカメラ画面に戻る */
	final void shareOrReturnToCamera(final Uri uri) {
		if (shareRequested) {
			shareRequested = false;
			final Intent intent = new Intent(this, CustomApplicationChooserActivity.class);
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			final ArrayList<String> excluded = new ArrayList<String>();
			excluded.add("com.thebitcellar.android.sylalix.classic");
			intent.putStringArrayListExtra("app_to_exclude", excluded);
			startActivityForResult(intent, 2);
		}
		else {
			returnToCamera();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Logger.log("onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + intent);
		// Covers backing out of the cropper that onCreate opened for an after-share launch: no
		// crop was made and no data came back, so the editor stops its work and closes instead of
		// staying open.
		if (requestCode == 1 && resultCode == RESULT_CANCELED && intent == null && afterShare && cropped == false) {
			stopProcessing();
			finish();
		}
		else
			switch (requestCode) {
			case 0:
				if (intent != null && resultCode == RESULT_OK) {
					// A missing extra gives effect index 0.
					final int additionalEffect = intent.getIntExtra("additional_id", 0);
					Logger.log("--- additiona effect=" + additionalEffect);
					// Picking an additional effect clears every regular thumbnail highlight, and
					// from here on a non-negative additionalEffectId makes the toggles use the
					// alternate filter task.
					clearThumbnailSelection();
					this.additionalEffectId = additionalEffect;
					
					this.loadingView.setVisibility(View.VISIBLE);
					EffectProvider.setLastAdditionalFilter(preferences, additionalEffect);
					// Additional effects keep their own frame preference, separate from the
					// FilterUtils flag that regular filters use.
					if (EffectType.fromIndex(additionalEffect).hasFrame()) {
						boolean frame = EffectProvider.isAdditionalFrameEnabled(preferences);
						EffectProvider.saveAdditionalFrameFlag(preferences, frame);
						setFrameSelected(frame);
						this.editState.setFrameEnabled(frame);
						// The random seed is reset whenever the frame setting changes, here and in
						// toggleFrame.
						this.editState.setRandomSeed(0);
						frameButton.setVisibility(View.VISIBLE);
					}
					else {
						frameButton.setVisibility(View.GONE);
					}
					// With no connected service, nothing restarts and the loading view shown above
					// stays visible.
					if (thumbnailService != null) {
						if (thumbnailService.isTaskRunning())
							thumbnailService.cancelTasks();
						thumbnailService.startAlternateFilterTask(this.additionalEffectId);
					}
				}
				break;
			case 1:
				// Returning here instead of breaking leaves editState untouched on cancel or
				// missing data.
				if (intent == null || resultCode != RESULT_OK)
					return;
				this.cropped = true;
				final int[] rect = intent.getIntArrayExtra("rect");
				final int orientation = intent.getIntExtra("orientation", 0);
				// A rect extra of any length other than four is ignored, although cropped is
				// already set.
				if (rect == null || rect.length != 4)
					return;
				final Rect cropRect = new Rect(rect[0], rect[1], rect[2], rect[3]);
				editState.setCropRect(cropRect);
				editState.setCropped(true);
				// The cropper's orientation is passed to addRotation, while onCreate sets the
				// camera rotation with setRotation.
				editState.addRotation(orientation);
				this.loadingView.setVisibility(View.VISIBLE);
				if (thumbnailService != null) {
					thumbnailService.startTask(0);
				}
				break;
			case 2:
				returnToCamera();
				break;
			}

	}

	@Override
	public void onClick(final View view) {
		// Save, share, crop, frame, auto-adjust and tilt-shift are ignored while processing is
		// true. Back and the additional-effects button are not blocked.
		switch (view.getId()) {
		case R.id.dark_action_bar_next:
			if (processing) {
				Logger.log("onClick: mIsProcessing(ignored)");
				return;
			}
			startProcessTask();
			break;
		case R.id.dark_action_bar_share:
			if (processing) {
				Logger.log("onClick: mIsProcessing(ignored)");
				return;
			}
			// Share runs the same save task as next; the flag only decides what happens afterwards
			// in shareOrReturnToCamera.
			shareRequested = true;
			startProcessTask();
			break;
		case R.id.dark_action_bar_back_block:
			returnToCamera();
			break;
		case R.id.photoeditor_crop:
			if (processing) {
				Logger.log("onClick: mIsProcessing(ignored)");
				return;
			}
			openCropper();
			break;
		case R.id.photoeditor_frame:
			if (processing) {
				Logger.log("onClick: mIsProcessing(ignored)");
				return;
			}
			toggleFrame();
			break;
		case R.id.photoeditor_auto_adjust:
			if (processing) {
				Logger.log("onClick: mIsProcessing(ignored)");
				return;
			}
			toggleAutoAdjust();
			break;
		case R.id.photoeditor_tilt_shift:
			if (processing) {
				Logger.log("onClick: mIsProcessing(ignored)");
				return;
			}
			toggleTiltShift();
			break;
		case R.id.photoeditor_additional_effect:
			startActivityForResult(new Intent(this, AdditionalEffectsActivity.class), 0);
			break;
		}
	}

	/**
	 * 写真のフィルター用の表示を追加する。
	 */
	private void buildThumbnails() {
		// Needs filterUtils and preferences, so onCreate calls it only after creating both.
		thumbsScrollView = (HorizontalScrollView) findViewById(R.id.photoeditor_small_thumbs_scrollview);
		this.thumbsContainer = (LinearLayout) findViewById(R.id.photoeditor_small_thumbs_container);
        final LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < this.filterUtils.getFilterCount(); i++) {
            final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.photo_editor_item_small_thumbnail,
                thumbsContainer, false);
            final TextView text = (TextView) view.findViewById(R.id.photoeditor_item_smallthumb_text);
            
            int filterId = this.filterUtils.getFilterIndex(i);
            // Each row's id is its filter id, which is how highlightThumbnail finds the row for a
            // filter.
            view.setId(filterId);
            final ImageView imageView = (ImageView) view.findViewById(R.id.photoeditor_item_smallthumb_image);
            imageView.setImageResource(filterUtils.getEffectPreviewResId(getApplicationContext(), filterId));
            String name = FilterUtils.getFilterName(this, filterId);
            text.setText(name);
            Logger.log("name=" + name + ", id=" + filterId + ", i=" + i);
            final LinearLayout clickArea = (LinearLayout) view.findViewById(R.id.photoeditor_item_smallthumb_image_click_area);
            // The click area carries the same filter id as its row.
            clickArea.setId(filterId);
            clickArea.setOnClickListener(new FilterThumbnailClickListener(this));
            thumbsContainer.addView(view);
        }
        // onCreate has just saved the default filter as the last filter, so the first build
        // highlights the default.
        int lastSelection = FilterUtils.getLastFilter(preferences);
        updateFrameButton(lastSelection);
        highlightThumbnail(lastSelection);
	}
	
	private void setFrameSelected(boolean selected) {
		if (selected)
			this.frameButton.setImageResource(R.drawable.dark_action_bar_toggle_icon_photo_frame_selected);
		else
			this.frameButton.setImageResource(R.drawable.dark_action_bar_toggle_icon_photo_frame);
	}

	/**
	 * 選択された写真のフィルターをハイライト表示する。
	 */
	final void highlightThumbnail(final int filterId) {
        // The row whose id equals filterId gets the selection background and every other row turns
        // transparent. An id that matches no row, such as -1, clears them all.
        final int childCount = thumbsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final LinearLayout childView = (LinearLayout) thumbsContainer.getChildAt(i);
            final int viewId = childView.getId();
            final ImageView imgView = (ImageView) childView.findViewById(R.id.photoeditor_item_smallthumb_image);
            if (viewId == filterId)
            	imgView.setBackgroundResource(R.drawable.effect_list_selection);
            else
            	imgView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

	private void stopProcessing() {
		if (thumbnailService != null)
			thumbnailService.cancelTasks();
		if (processTask != null)
			processTask.cancel(true);
	}

	final void saveLastOffset(int offset) {
		// commit writes the offset synchronously before returning.
		preferences.edit().putInt(filterUtils.getLastOffsetKey(), offset).commit();
	}
	
	/**
	 * サムネイルの選択表示をすべて解除する。
	 */
	private void clearThumbnailSelection() {
        final int childCount = thumbsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final LinearLayout childView = (LinearLayout) thumbsContainer.getChildAt(i);
            final ImageView imgView = (ImageView) childView.findViewById(R.id.photoeditor_item_smallthumb_image);
        	imgView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
	
	/**
	 * エディタ画面を終了する。
	 */
	final void closeEditor() {
		stopProcessing();
		finish();
	}

	private void toggleTiltShift() {
		// Only turning tilt-shift off shows the loading view here.
		if (this.editState.isTiltShiftEnabled()) {
			tiltArea.setSelectMode(false);
			// Alpha 0 hides the overlay without removing it from the layout; TouchImageView.ALPHA
			// makes it visible again when tilt-shift is on.
			ViewHelper.setAlpha(tiltArea, 0.0f);
			this.editState.setTiltShiftEnabled(false);
			this.tiltShiftButton.setImageResource(R.drawable.dark_action_bar_toggle_icon_waterdrop);
			this.loadingView.setVisibility(View.VISIBLE);
		}
		else {
			tiltArea.setSelectMode(true);
			ViewHelper.setAlpha(tiltArea, TouchImageView.ALPHA);
			this.editState.setTiltShiftEnabled(true);
			this.tiltShiftButton.setImageResource(R.drawable.dark_action_bar_toggle_icon_waterdrop_selected);
		}
		// Runs in both branches, so the service re-renders with the new tilt state either way.
		applyTiltBlur();
	}

	private void toggleAutoAdjust() {
		// With no connected service, neither editState nor the button icon changes.
		if (this.thumbnailService != null) {
			if (thumbnailService.isTaskRunning())
				thumbnailService.cancelTasks();
			if (editState.isAutoAdjustEnabled()) {
				editState.setAutoAdjustEnabled(false);
				autoAdjustButton.setImageResource(R.drawable.dark_action_bar_toggle_icon_contrast_sunlight);
				loadingView.setVisibility(View.VISIBLE);
			}
			else {
				editState.setAutoAdjustEnabled(true);
				autoAdjustButton.setImageResource(R.drawable.dark_action_bar_toggle_icon_contrast_sunlight_selected);
				loadingView.setVisibility(View.VISIBLE);
			}
			
			// -1 means no additional effect is chosen, so the regular filter task is restarted;
			// otherwise the chosen effect is re-rendered.
			if (this.additionalEffectId == -1)
				thumbnailService.restartFilterTask();
			else
				thumbnailService.startAlternateFilterTask(additionalEffectId);
		}
		
	}

	final void updatePreview() {
		if (thumbnailService != null) {
			final Bitmap bm = thumbnailService.getFilteredBitmap();
			if (bm != null) {
				imageView.setImageBitmap(bm);
				this.tiltArea.setTargetImageDimension(new Dimension(bm.getWidth(), bm.getHeight()));
				loadingView.setVisibility(View.GONE);
				int bmw = bm.getWidth();
				int bmh = bm.getHeight();
				int layoutw = tiltArea.getWidth();
				int layouth = tiltArea.getHeight();
				// Height of the bitmap when it is scaled to the tilt area's width, using integer
				// math. For example, a 1200x1600 bitmap in a 720x1000 area gives 1600*720/1200 =
				// 960, which is at most 1000, so the first branch runs and the top padding is
				// 1000-1000 = 0.
				int scaledHeight = bmh * layoutw / bmw;
				if (scaledHeight <= layouth) {
					int paddingV = tiltArea.getHeight() - layouth;
					tiltArea.setPadding(0, paddingV, 0, 0);
					imageView.setPadding(0, paddingV, 0, 0);
				} else if (scaledHeight < tiltArea.getHeight()) {
					int paddingV = tiltArea.getHeight() - scaledHeight;
					tiltArea.setPadding(0, paddingV, 0, 0);
					imageView.setPadding(0, paddingV, 0, 0);
				} else {
					tiltArea.setPadding(0, 0, 0, 0);
					imageView.setPadding(0, 0, 0, 0);
				}
			}
		}
	}

	private void bindViews() {
		actionBar = (LinearLayout) findViewById(R.id.photo_editor_actionbar);
		// The back, next and share buttons are looked up inside the action bar view, not the whole
		// layout.
		this.backButton = (LinearLayout) actionBar.findViewById(R.id.dark_action_bar_back_block);
		this.nextButton = (ImageButton) actionBar.findViewById(R.id.dark_action_bar_next);
		this.shareButton = (ImageButton) actionBar.findViewById(R.id.dark_action_bar_share);
		this.tiltArea = (TouchImageView) findViewById(R.id.photoeditor_tilt_area);
		this.imageView = (ImageView) findViewById(R.id.photoeditor_image);
		this.loadingView = (LinearLayout) findViewById(R.id.photoeditor_loadingview);
		this.frameButton = (ImageButton) findViewById(R.id.photoeditor_frame);
		this.cropButton = (ImageButton) findViewById(R.id.photoeditor_crop);
		this.autoAdjustButton = (ImageButton) findViewById(R.id.photoeditor_auto_adjust);
		this.tiltShiftButton = (ImageButton) findViewById(R.id.photoeditor_tilt_shift);
		this.additionalEffectButton = (ImageButton) findViewById(R.id.photoeditor_additional_effect);
		
	}

	private void setClickListeners() {
		backButton.setOnClickListener(this);
		frameButton.setOnClickListener(this);
		cropButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		additionalEffectButton.setOnClickListener(this);
		autoAdjustButton.setOnClickListener(this);
		tiltShiftButton.setOnClickListener(this);
		tiltArea.setOnTouchUpListener(this);
		// The tilt overlay starts fully transparent, matching tilt-shift being off.
		ViewHelper.setAlpha(tiltArea, 0.0f);
	}

	/** カメラ画面に戻る */
	private void returnToCamera() {
		stopProcessing();
		
		final Intent intent = new Intent(this, TakePictureMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void startProcessing() {
		// Does nothing unless the service is connected and onCreate has set every field. editState
		// is pushed to the service before the task starts, so the service renders these settings.
		if (thumbnailService != null && editState != null && preferences != null && filterUtils != null) {
	        thumbnailService.setSettings(editState);
			thumbnailService.startTask(0);
		}
		
	}
	
	private void startProcessTask() {
		// A new task object is created on every click, and stopProcessing cancels the most recent
		// one.
		this.processTask = new SaveImageTask(this);
		processTask.execute();
		
	}
	
	private void applyTiltBlur() {
		// The tilt focus area goes through setRotatedRect, which the service reads for the field
		// blur.
		editState.setRotatedRect(tiltArea.getFieldBlurFocusArea());
		if (thumbnailService != null) {
			if (thumbnailService.isTaskRunning())
				thumbnailService.cancelTasks();
			if (this.additionalEffectId == -1)
				thumbnailService.restartFilterTask();
			else
				thumbnailService.startAlternateFilterTask(additionalEffectId);
		}
	}

	private void toggleFrame() {
		if (thumbnailService != null) {
			if (thumbnailService.isTaskRunning())
				thumbnailService.cancelTasks();
			// Regular filters and additional effects keep separate frame flags. For example, with
			// no effect chosen and a stored flag of true, false is saved, the icon turns plain,
			// editState gets false with seed 0, and the regular task restarts.
			if (this.additionalEffectId == -1) {
				boolean frameSetting = FilterUtils.isFrameEnabled(preferences);
				FilterUtils.saveFrameFlag(preferences, !frameSetting);
				setFrameSelected(!frameSetting);
				editState.setFrameEnabled(!frameSetting);
				editState.setRandomSeed(0);
				this.loadingView.setVisibility(View.VISIBLE);
				thumbnailService.restartFilterTask();
			}
			else {
				boolean frameSetting = EffectProvider.isAdditionalFrameEnabled(preferences);
				EffectProvider.saveAdditionalFrameFlag(preferences, !frameSetting);
				setFrameSelected(!frameSetting);
				editState.setFrameEnabled(!frameSetting);
				editState.setRandomSeed(0);
				this.loadingView.setVisibility(View.VISIBLE);
				thumbnailService.startAlternateFilterTask(this.additionalEffectId);
			}
		}
	}

	private void openCropper() {
		final Intent intent = new Intent(this, PhotoCropperActivity.class);
		// Request code 1 routes the cropper's rect and orientation to onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_editor);
		
		editState = new PhotoEditState();
		// editState and preferences are set before bindService because onServiceConnected runs
		// later and reads editState.
		preferences = getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
		
		bindViews();
		loadingView.setVisibility(View.VISIBLE);
		// The service is bound before the intent is checked, so onDestroy's unbindService also
		// applies when the editor closes early.
		bindService(new Intent(this, ThumbnailManagerService.class), this, Context.BIND_AUTO_CREATE);
        
		final Intent intent = getIntent();
		if (intent != null) {
			fromOtherApps = intent.getBooleanExtra("is_from_otherapps", false);
			uriToSave = intent.getParcelableExtra("uri_to_save");
			fromCamera = intent.getBooleanExtra("from_camera", false);
			afterShare = intent.getBooleanExtra("after_share", false);
			String strURL = intent.getStringExtra("URI_FROM_TAKEPICMAIN");
			// Without a source path nothing can be rendered, so the editor closes.
			// onServiceConnected then returns early because editState has no source file.
			if (strURL == null) {
				Logger.logWarning("URL (from Intent) is null");
				loadingView.setVisibility(View.GONE);
				closeEditor();
				return;
			}
			Logger.log("URL (from Intent) is " + strURL);
			editState.setSourceFile(new File(strURL));
			editState
					.setRotation(intent.getIntExtra("ORIENTAION_FROM_TAKEPICMAIN", 0));
			editState
					.setMirrored(intent.getBooleanExtra("IS_FLIPPED_FROM_TAKEPICMAIN", false));
			this.filterUtils = new FilterUtils();
			// Overwrites the stored filter with the default on every launch, so the next line
			// always reads the default filter.
			FilterUtils.saveLastFilter(preferences, filterUtils.getDefaultFilter());
			editState.setFilterIndex(FilterUtils.getLastFilter(preferences));
			
			// A missing preference means a non-square aspect.
			editState.setSquareAspect(preferences.getBoolean("is_square_aspect", false));
			
			editState.setFrameEnabled(FilterUtils.isFrameEnabled(preferences));
	        buildThumbnails();
	        setClickListeners();
	        if (afterShare)
	        	openCropper();
		} else {
			loadingView.setVisibility(View.GONE);
			closeEditor();
		}
	}

    @Override
    protected void onDestroy() {
    	// Cancels work first, then drops the thumbnail drawables before the listener is removed
    	// and the service is unbound.
    	stopProcessing();
    	if (thumbsContainer != null) {
	        final int childCount = thumbsContainer.getChildCount();
	        for (int i = 0; i < childCount; i++) {
	            final LinearLayout childView = (LinearLayout) thumbsContainer.getChildAt(i);
	            final ImageView imgView = (ImageView) childView.findViewById(R.id.photoeditor_item_smallthumb_image);
	            imgView.setImageDrawable(null);
	        }
    	}
    	if (thumbnailService != null) {
    		thumbnailService.removeListener(this.serviceListener);
    	}
    	unbindService(this);
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // Back goes to the camera like the back block and consumes the key, so the default
            // finish is skipped.
            case KeyEvent.KEYCODE_BACK:
                returnToCamera();
                result = true;
                break;
            default:
                result = super.onKeyUp(keyCode, event);
        }
        return result;
	}

	/**
	 * If the service has no settings or no source file, or a different source file, this editor's
	 * settings are pushed and a render starts. If a service task is running, the service's
	 * settings are adopted and the editor waits. If the source file matches, the service's
	 * settings are adopted and PhotoEditorRunnable is posted. If editState has no source file,
	 * only the listener is added.
	 */
	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		thumbnailService = ((ServiceBinder)service).getService();
		if (thumbnailService == null) {
			this.loadingView.setVisibility(View.GONE);
		}
		else {
			thumbnailService.addListener(this.serviceListener);
			if (editState == null || editState.getSourceFile() == null)
				return;
		    final PhotoEditState processInfo = thumbnailService.getSettings();
		    if (processInfo == null) {
		    	startProcessing();
		    	return;
		    }
		    final File file = processInfo.getSourceFile();
		    if (file == null) {
		    	startProcessing();
		    	return;
		    }
		    if (thumbnailService.isTaskRunning()) {
		    	this.editState = processInfo;
		    	return;
		    }
		    if (this.editState.getSourceFile().equals(file)) {
		    	this.editState = processInfo;
		    	// A Handler created on the main thread posts to its looper, so the runnable runs
		    	// after this callback returns.
		    	new Handler().post(new PhotoEditorRunnable(this));
		    }
		    else {
		    	startProcessing();
		    }
		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		// Clearing the reference makes later toggles skip the service and makes onDestroy skip
		// removeListener.
		thumbnailService = null;
	}

	@Override
	public void onTouchUp() {
		// Each time the user lifts a finger on the tilt area, the new focus area is sent and the
		// preview is re-rendered.
		applyTiltBlur();
	}

}
