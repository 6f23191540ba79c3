/*
 * Lets the user choose a crop rectangle and rotation for the scaled photo held by
 * ThumbnailManagerService, and returns them to the caller as an activity result. onCreate shows
 * the loading view and binds the service. onServiceConnected registers the listener, reads the
 * scaled file from the service settings and calls loadImage when no service task is running.
 * loadImage decodes the file and, on success, showImage displays it and attaches every click
 * listener, so the buttons do nothing until an image is shown. confirmCrop packs the selected
 * rectangle and the accumulated orientation into the result, and any failure along the way ends
 * the screen with RESULT_CANCELED.
 */
package ymst.android.sylalix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.thebitcellar.android.sylalix.classic.R;

import java.io.File;

import ymst.android.sylalix.filter.PhotoEditState;
import ymst.android.sylalix.service.ServiceBinder;
import ymst.android.sylalix.service.ThumbnailCallback;
import ymst.android.sylalix.service.ThumbnailManagerService;
import ymst.android.sylalix.util.Logger;
import ymst.android.sylalix.view.ImageCropView;
import ymst.android.sylalix.view.ImageCropView.AspectMode;

public class PhotoCropperActivity extends StorageCheckActivity implements ServiceConnection, View.OnClickListener {
	
	private LinearLayout backBlock;
	private ImageButton squareButton;
	private ImageButton aspect43Button;
	private ImageButton aspect34Button;
	private ImageButton nextButton;
	private ImageButton rotateButton;
	private LinearLayout loadingView;
	private ImageCropView cropView;
	private File file;
	private Bitmap bitmap;
	private ThumbnailManagerService thumbnailService;
	
	/**
	 * The same instance is registered in onServiceConnected and removed in onDestroy, so it must
	 * not be replaced while the service is bound.
	 */
	private ThumbnailCallback serviceListener = new PhotoCropperServiceCallback(this); 

    private void rotate(final View v) {
    	// Each tap adds another 90 degrees to the crop view's orientation, and confirmCrop returns
    	// that total.
    	cropView.addOrientation(90);
	}

	/**
	 * Runs from onServiceConnected only when the service has no running task. If the file field is
	 * still null or the file is missing, no decode is tried, bitmap stays null and the screen
	 * finishes as cancelled.
	 */
	final void loadImage() {
        if (file != null && file.exists()) {
            final String path = file.getAbsolutePath();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            try {
                // A failed first decode is retried once at inSampleSize 2, which halves each side
                // and so uses a quarter of the pixels. Any other Throwable, or a second failure, is
                // logged and leaves bitmap null, which ends the screen below.
                bitmap = BitmapFactory.decodeFile(path, options);
             } catch (final OutOfMemoryError oe) {
            	// Asks the VM to collect garbage before the smaller retry, to improve the chance
            	// that it finds enough memory.
            	System.gc();
            	options.inSampleSize = 2;
                try {
                    bitmap = BitmapFactory.decodeFile(path, options);
                } catch (final OutOfMemoryError again) {
                    Logger.logThrowable(again);
                }
            } catch (final Throwable t) {
            	Logger.logThrowable(t);
            }
        }
        // The loading view is hidden on both outcomes, so it never stays visible over a screen
        // that is finishing.
        loadingView.setVisibility(View.GONE);
        if (bitmap != null) {
            showImage();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Highlights the button for the crop view's current mode; any mode other than the two
     * rectangles, including SQUARE, selects the square button.
     */
    private void updateAspectButtons(final AspectMode aspectMode) {
    	switch (aspectMode) {
    	case RECTANGLE_3_4:
    		updateAspectSelection(aspect34Button);
    		break;
    	case RECTANGLE_4_3:
    		updateAspectSelection(aspect43Button);
    		break;
    	case SQUARE:
    	default:
    		updateAspectSelection(squareButton);
    		break;
    	}
	}

	private void close(final View v) {
		finish();
		
	}

	/**
	 * Must run after setContentView, because findViewById returns null before the layout is
	 * inflated.
	 */
	private void bindViews() {
		this.cropView = (ImageCropView) findViewById(R.id.photo_cropper_view);
		this.backBlock = (LinearLayout) findViewById(R.id.dark_action_bar_back_block);
		this.squareButton = (ImageButton) findViewById(R.id.photo_cropper_aspect_square);
		this.aspect43Button = (ImageButton) findViewById(R.id.photo_cropper_aspect_4_3);
		this.aspect34Button = (ImageButton) findViewById(R.id.photo_cropper_aspect_3_4);
		this.nextButton = (ImageButton) findViewById(R.id.dark_action_bar_next);
		this.rotateButton = (ImageButton) findViewById(R.id.photo_cropper_rotate);
		this.loadingView = (LinearLayout) findViewById(R.id.photo_cropper_loading);
	}
	
	private void set43Aspect(final View v) {
		updateAspectSelection(v);
		this.cropView.setAspectMode(AspectMode.RECTANGLE_4_3);
	}

	/**
	 * Listeners are attached only here, after a successful decode, so clicks before the image is
	 * shown do nothing.
	 */
	private void showImage() {
		this.cropView.setImageBitmap(bitmap);
		updateAspectButtons(cropView.getAspectMode());
		backBlock.setOnClickListener(this);
		squareButton.setOnClickListener(this);
		aspect43Button.setOnClickListener(this);
		aspect34Button.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
	}

	private void set34Aspect(final View v) {
		updateAspectSelection(v);
		this.cropView.setAspectMode(AspectMode.RECTANGLE_3_4);
	}

	private void confirmCrop(final View v) {
		// A null selection ends the screen as cancelled, so the editor receives no rect extra.
		Rect croppedRect = cropView.getSelectedRealRect();
		if (croppedRect == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		final Intent result = new Intent();
		// Packed as left, top, right, bottom, the order the editor unpacks into a Rect; for
		// example, Rect(10, 20, 310, 420) is sent as [10, 20, 310, 420].
		result.putExtra("rect", new int[] {croppedRect.left, croppedRect.top, croppedRect.right, croppedRect.bottom});
		result.putExtra("orientation", cropView.getOrientation());
		setResult(RESULT_OK, result);
		finish();
	}

	private void setSquareAspect(final View v) {
		updateAspectSelection(v);
		this.cropView.setAspectMode(AspectMode.SQUARE);
	}
	
	/**
	 * Exactly one of the three buttons gets its selected drawable when v is one of them, and the
	 * other two get the plain one. Any other view leaves all three plain.
	 */
	private void updateAspectSelection(final View v) {
		if (v == squareButton)
			squareButton.setBackgroundResource(R.drawable.action_bar_button_image_aspect_ratio_square_selected);
		else
			squareButton.setBackgroundResource(R.drawable.action_bar_button_image_aspect_ratio_square);
		if (v == aspect43Button)
			aspect43Button.setBackgroundResource(R.drawable.action_bar_button_image_aspect_ratio_rectangular_landscape_selected);
		else
			aspect43Button.setBackgroundResource(R.drawable.action_bar_button_image_aspect_ratio_rectangular_landscape);
		if (v == aspect34Button)
			aspect34Button.setBackgroundResource(R.drawable.action_bar_button_image_aspect_ratio_rectangular_portrait_selected);
		else
			aspect34Button.setBackgroundResource(R.drawable.action_bar_button_image_aspect_ratio_rectangular_portrait);
	}

	@Override
	public void onClick(final View v) {
		if (v == null)
			Logger.logWarning("View is null.");
		else
			switch (v.getId()) {
			case R.id.dark_action_bar_back_block:
				close(v);
				break;
			case R.id.photo_cropper_aspect_square:
				setSquareAspect(v);
				break;
			case R.id.photo_cropper_aspect_3_4:
				set34Aspect(v);
				break;
			case R.id.photo_cropper_aspect_4_3:
				set43Aspect(v);
				break;
			case R.id.dark_action_bar_next:
				confirmCrop(v);
				break;
			case R.id.photo_cropper_rotate:
				rotate(v);
				break;
			}
		
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_cropper);
		final Intent intent = getIntent();
		if (intent== null) {
			setResult(RESULT_CANCELED);
			Logger.logWarning("Intent is null.");
			finish();
			return;
		}
		bindViews();
		this.loadingView.setVisibility(View.VISIBLE);
		// BIND_AUTO_CREATE starts the service if it is not already running; the binder arrives
		// later in onServiceConnected.
		bindService(new Intent(this, ThumbnailManagerService.class), this, Context.BIND_AUTO_CREATE);
		
	}

	@Override
	protected void onDestroy() {
		// The reference is null if the service never connected or has disconnected, and
		// removeListener is then skipped.
		if (this.thumbnailService != null) {
			thumbnailService.removeListener(serviceListener);
		}
		// Bound in onCreate whether or not the service has connected yet.
		unbindService(this);
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		// The binder is cast to ServiceBinder, so this only works with the service's own local
		// binder.
		thumbnailService = ((ServiceBinder)service).getService();
		if (thumbnailService != null) {
			thumbnailService.addListener(serviceListener);
			PhotoEditState processInfo = thumbnailService.getSettings();
			if (processInfo == null) {
				Logger.logWarning("processInfo is null");
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			this.file = processInfo.getScaledFile();
			// While a service task is running, no image is loaded here and the loading view stays
			// visible.
			if (thumbnailService.isTaskRunning() == false)
				loadImage();
		}
		
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		// Clearing the reference makes onDestroy skip removeListener on a disconnected service.
		this.thumbnailService = null;
		
	}

}
