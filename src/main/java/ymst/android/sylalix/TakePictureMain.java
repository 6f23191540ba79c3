/*
 * Runs the camera capture screen. It opens a device camera onto a SurfaceView, applies JPEG
 * output, flash, focus and size settings, and runs a small autofocus-then-shoot state machine
 * driven by the touch area, the on-screen shutter and the hardware keys. Preview start is gated by
 * lifecycle and surface state: onResume and surfaceChanged call startPreview, while onPause and
 * surfaceDestroyed close the camera. The listener and callback objects are built with this
 * activity and share its package-visible fields such as afState, snapPending and
 * pendingFocusCount. After a capture, openPhotoEditor hands the saved JPEG path and a rotation to
 * the editor and queues a thumbnail job on the bound ThumbnailManagerService.
 */
package ymst.android.sylalix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.thebitcellar.android.sylalix.classic.R;

import ymst.android.sylalix.filter.FilterUtils;
import ymst.android.sylalix.filter.PhotoEditState;
import ymst.android.sylalix.service.ThumbnailManagerService;
import ymst.android.sylalix.util.CameraApi;
import ymst.android.sylalix.util.DialogHelper;
import ymst.android.sylalix.util.Logger;
import ymst.android.sylalix.view.PreviewFrameLayout;
import ymst.android.sylalix.view.SquareFrameLayout;

public class TakePictureMain extends StorageCheckActivity implements SurfaceHolder.Callback {

	boolean saveOriginalPhoto;
	/**
	 * Focus state read by doAf, where the log labels give 0 as idle, 1 as focusing, 2 as succeeded
	 * and 3 as failed; callers reset it to 0 to force a fresh focus cycle.
	 */
	int afState;
	/**
	 * doSnap treats 0 as "no focus since the last reset" and focuses before shooting; doAf's idle
	 * case and a successful startPreview set it back to 0.
	 */
	int pendingFocusCount;
	ToneGenerator toneGenerator;
	Handler handler;
	boolean isAutoFocusing;
	/**
	 * Set by doSnap when a shot has to wait for the autofocus callback rather than being taken at
	 * once.
	 */
	boolean snapPending;
	/**
	 * True while a hardware focus key is half-pressed; it stops doAf from retrying automatically
	 * after a failed focus.
	 */
	boolean isKeyFocusHeld;
	ImageView focusIndicator;
	boolean isCapturing = false;
	private boolean isFromOtherApps;
	boolean flashToggleRequested;
	private Uri uriToSave;
	volatile byte jpegData[];

	LinearLayout timerGuidanceLayout;
	ImageButton timerButton;
	ImageView timerImage;
	int timerMode = 0;

	private Camera camera;
	private boolean isPreviewRunning = false;
	/**
	 * True from takePicture until resetState; while set, doSnap takes no second picture and doAf
	 * starts no focus.
	 */
	private boolean shutterPending;
	private LinearLayout configButton;

	private LinearLayout aspectGuideLayout;
	private ImageButton aspectRatioButton;
	private ImageButton flashmodeButton;
	private ImageButton switchCameraButton;
	private ImageButton importButton;
	private ImageButton shutterButton;
	private LinearLayout tapFocusArea;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	/**
	 * Set in onPause and cleared in onResume; startPreview returns at once while it is true, so
	 * surface callbacks cannot reopen the camera in the background.
	 */
	private boolean isPreviewSuspended;
	/**
	 * Set by surfaceCreated; startPreview configures and starts the preview only when this is true
	 * and a holder is present.
	 */
	private boolean surfaceReady;
	private OrientationEventListener orientationListener;

	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	private CameraApi cameraHelper;

	/**
	 * An empty string means no mode is saved or known yet; startPreview then falls back to the
	 * camera's reported mode.
	 */
	private String flashMode = "";

	/**
	 * -1 equals OrientationEventListener.ORIENTATION_UNKNOWN, so before any orientation arrives,
	 * normalizeRotationCcw treats it as 0 and openPhotoEditor gets 90.
	 */
	int lastOrientation = -1;
	String photoPath;
	SharedPreferences prefs;

	boolean isInBackground = false;
	boolean backPressHandled = false;

	private FilterUtils filterUtils;
	private TimerShotTask timerShotTask;
	
	ClearFocusThread autoFocusThread;
	
	ThumbnailManagerService thumbnailService;

	private View.OnClickListener tapFocusListener = new AfButtonListener(this);
	private View.OnClickListener shutterClickListener = new ShutterButtonListener(this);
	private View.OnClickListener configClickListener = new ConfigButtonListener(this);

	private Camera.PictureCallback pictureCallback = new PictureTakenCallback(this);
	private Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener(this);
	private Camera.ShutterCallback shutterCallback = new ShutterListener(this);

	private ServiceConnection serviceConnection = new CameraServiceConnection(this);

	/**
	 * Shows or hides the square aspect guide and updates the aspect ratio button.
	 */
	final void setAspectSquare(boolean isSquare) {
		if (isSquare) {
			aspectGuideLayout.setVisibility(View.VISIBLE);
			aspectRatioButton.setImageResource(R.drawable.action_bar_button_image_aspect_square_rotated);
		} else {
			aspectGuideLayout.setVisibility(View.INVISIBLE);
			aspectRatioButton.setImageResource(R.drawable.action_bar_button_image_aspect_portrait_rotated);
		}
	}

	/**
	 * Builds edit settings from the saved preferences, points them at photoPath with the given
	 * rotation, and starts a service task. photoPath and thumbnailService must already be set.
	 */
	private void queueThumbnail(int orientation) {
		PhotoEditState settings = new PhotoEditState();
		settings.loadState(prefs, filterUtils);
		settings.setSourceFile(new File(photoPath));
		settings.setRotation(orientation);
		thumbnailService.setSettings(settings);
		thumbnailService.startTask(1);
	}

	/**
	 * Snaps a sensor angle to the nearest multiple of 90, with ORIENTATION_UNKNOWN read as 0 and
	 * values of 360 or more wrapped first. For example, 100 gives 90, 200 gives 180 and 350 gives
	 * 0.
	 */
	static int normalizeRotation(int orientation) {
		int rotation = (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) ? 0 : orientation;
		rotation %= 360;
		if (rotation < 45) {
			rotation = 0;
		} else if (rotation < 135) {
			rotation = 90;
		} else if (rotation < 225) {
			rotation = 180;
		} else if (rotation < 315) {
			rotation = 270;
		} else {
			rotation = 0;
		}
		return rotation;
	}

	/**
	 * The first back press while a timer shot task exists is swallowed; the second one is not, so
	 * the caller finishes. startTimerShotTask rearms this by clearing backPressHandled.
	 */
	private boolean consumeBackPress() {
		boolean consumed;
		// With no timer task, the press is never consumed, so a single back press finishes the
		// activity.
		if (timerShotTask != null) {
			if (backPressHandled) {
				consumed = false;
			} else {
				backPressHandled = true;
				consumed = true;
			}
		} else {
			consumed = false;
		}
		return consumed;
	}

	/**
	 * Uses the same 90-degree buckets as normalizeRotation but returns the next angle clockwise.
	 * For example, 10 gives 90, 100 gives 180, 200 gives 270 and 300 gives 0. UNKNOWN counts as 0,
	 * so it gives 90.
	 */
	private static int normalizeRotationCcw(int orientation) {
		int rotation = (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) ? 0 : orientation;
		rotation %= 360;
		if (rotation < 45) {
			rotation = 90;
		} else if (rotation < 135) {
			rotation = 180;
		} else if (rotation < 225) {
			rotation = 270;
		} else if (rotation < 315) {
			rotation = 0;
		} else {
			rotation = 90;
		}
		return rotation;
	}

	final void reopenCamera() {
		// Closing first leaves camera null, so startPreview takes its open branch and picks the
		// camera again from the is_front_camera preference.
		closeCamera();
		startPreview();
	}

	final void startTimerShotTask() {
		// Rearms consumeBackPress, so the first back press during this new timer run is swallowed
		// again.
		backPressHandled = false;
		timerShotTask = new TimerShotTask(this);
		timerShotTask.execute();
	}

	/**
	 * Clears the capture and focus flags, so the next shutter press starts with a new focus cycle
	 * instead of being blocked by a stale shutterPending.
	 */
	private void resetState() {
		surfaceView.setVisibility(View.VISIBLE);
		isCapturing = false;
		shutterPending = false;
		afState = 0;
		System.gc();
	}

	// takes a picture, focusing first when no focus has been done yet
	final void doSnap() {
		// Set in every branch, including the case where a picture is already in flight and nothing
		// else happens.
		isCapturing = true;
		// Focus is still running, so this only marks the shot as wanted and the autofocus callback
		// takes it.
		if (isAutoFocusing == true) {
			Logger.log("doSnap: wait for AF complete (posted shot)"); // onautofocus callback will handle
			snapPending = true;
		} else if (pendingFocusCount == 0) {
			// Clear old AF state and do autofocusing
			Logger.log("doSnap: wait for AF complete (posted shot2)"); // onautofocus callback will handle
			snapPending = true;
			// Clearing the key-held flag and forcing afState to 0 makes doAf start a fresh focus,
			// and it lets a failed focus retry instead of stalling.
			isKeyFocusHeld = false;
			afState = 0;
			doAf();
		} else if (shutterPending == false) {
			if (camera != null) {
				shutterPending = true;
				camera.takePicture(shutterCallback, null, pictureCallback);
			} else {
				Logger.logDebug("Camera object is null in doSnap()");
			} // check if camera is null
		} // check if AF pending
	} // doSnap()

	// user starts auto focus
	final void doAf() {
		// Nothing happens while a picture is being taken, because shutterPending blocks every
		// state.
		if (camera == null) {
			Logger.logDebug("Camera object is null in doAf()");
		} else if (shutterPending == false) {
			switch (afState) {
				case 0:
					Logger.log("doAf: state: AF_IDLE");

					// Resetting the count here means a snap requested after this point waits for
					// this focus to finish.
					pendingFocusCount = 0;

					// stop the clear focus indicator thread
					if (autoFocusThread != null) {
						autoFocusThread.interrupt();
						autoFocusThread = null;
					}

					focusIndicator.setImageResource(R.drawable.focus_area);
					afState = 1;
					isAutoFocusing = true;
					// The focus mode is read from the live parameters, so it reflects what
					// startPreview managed to set.
					Camera.Parameters params = camera.getParameters();
					final String focusMode = cameraHelper.getFocusMode(params);

					/*
					 * Generating dummy onAutoFocus() event for devices that does not support auto focus
					 */
					if ((focusMode != null) && (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO))) {
						camera.autoFocus(autoFocusCallback);
					} else {
						// Without auto focus the callback is invoked directly with a failure
						// result, so the same state handling runs whether or not the lens can
						// focus.
						autoFocusCallback.onAutoFocus(false, camera);
					}
					break;

				case 1:
					Logger.log("doAf: state: AF_ONGOING");
					break;

				case 2:
					Logger.log("doAf: state: AF_SUCCESS");
					if (toneGenerator != null) {
						// Beeps only when the stored autofocus_sound value is 0; the default of 1
						// stays silent. Dropping the reference afterwards limits this to one beep
						// until initToneGenerator creates a new one.
						final int sound = prefs.getInt("autofocus_sound", 1);
						if (sound == 0) {
							toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
						}
						toneGenerator = null;
					}
					break;

				case 3:
					Logger.log("doAf: state: AF_FAIL");
					// A failed focus retries by itself only when no focus key is held; with the
					// key held, it waits for the key to be released.
					if (isKeyFocusHeld == false) {
						afState = 1;
						isAutoFocusing = true;
						camera.autoFocus(autoFocusCallback);
					}
					break;

				default:
					Logger.log("doAf: state: (undef)");
					break;
			}
		}
	} // doAf()

	/**
	 * Synchronized because both lifecycle and surface callbacks call it. The preview is stopped
	 * before release, and isPreviewRunning is cleared even when no camera is open, so the next
	 * startPreview does a full restart.
	 */
	private synchronized void closeCamera() {
		if (camera != null) {
			if (isPreviewRunning == true) {
				Logger.log("stopPreview");
				camera.stopPreview();
			}
		}
		isPreviewRunning = false;
		if (camera != null) {
			Logger.log("closeCamera");
			camera.release(); // call camera.release() to unlock camera (to allow another process to use camera)
			camera = null;
			isPreviewRunning = false;
		}
	} // closeCamera

	final void initToneGenerator() {
		if (toneGenerator == null) {
			try {
				// Creates a tone generator on the system stream at volume 50. If the constructor
				// throws, the field stays null and doAf skips the beep.
				toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 50);
			} catch (RuntimeException e) {
				Logger.logThrowable(e);
				toneGenerator = null;
			}
		}
	}

	private void releaseToneGenerator() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	private void showCameraOpenError() {
		// The dialog cannot be cancelled, so pressing its button is the only way out, and that
		// button finishes the activity.
		AlertDialog.Builder cameraopenalert = new AlertDialog.Builder(this);
		cameraopenalert.setTitle(R.string.dialog_camera_opend_failed_title);
		cameraopenalert.setMessage(R.string.dialog_camera_opend_failed_message);
		cameraopenalert.setCancelable(false);
		cameraopenalert.setPositiveButton(R.string.dialog_camera_opend_failed_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						TakePictureMain.this.finish();
					} // onclick()
				} // new DialogInterface.OnClickListener()
		);
		AlertDialog alert = cameraopenalert.create();
		DialogHelper.show(alert);
	}

	/**
	 * Opens the camera if needed, writes a full parameter set, attaches the surface and starts the
	 * preview. The method is safe to call again, because a running preview is stopped first and
	 * restarted at the end.
	 */
	private void startPreview() {
		if (isPreviewSuspended) {
			return;
		}

		initToneGenerator();
		int cameraID;

		if (isPreviewRunning) {
			if (camera != null) {
				camera.stopPreview();
			}
			Logger.logError("cameraPreviewStart: stop preview once"); // stop it for once, as it is expected start at
																											// the end of this run
		}

		// An open camera is reused; only a null camera, after closeCamera or on first start,
		// triggers camera selection and opening.
		if (camera == null) {
			// if there is more than one camera, show the camera switch button
			if (cameraHelper.getNumberOfCameras() > 1) {
				switchCameraButton.setVisibility(View.VISIBLE);
				// Camera id 1 is used only when more than one camera exists and the preference
				// asks for the front camera; otherwise id 0 is used.
				if (isFrontCamera()) {
					cameraID = 1; // use front camera
				} else {
					cameraID = 0; // use rear camera
				}
			} else {
				switchCameraButton.setVisibility(View.GONE);
				cameraID = 0; // use rear camera
			}
			Logger.log("cameraPreviewStart: camera is null, try to open");

			try {
				camera = cameraHelper.openCamera(cameraID);
			} catch (Exception e) {
				Logger.logThrowable(e);
				showCameraOpenError();
				return;
			}
		}

		if (camera == null) {
			Logger.log("cameraPreviewStart: failed to open camera ><");
			showCameraOpenError();

		} else {
			// Without a ready surface, this only logs and leaves the camera open; a later
			// surfaceChanged calls startPreview again and completes the setup.
			if ((surfaceHolder == null) || (surfaceReady == false)) {
				Logger.logError("cameraPreviewStart: failed to create surface ><");
			} else {
				SurfaceHolder currentSurface = surfaceHolder;
				Camera.Parameters params = camera.getParameters();
				// take pictures as jpeg
				params.setPictureFormat(ImageFormat.JPEG);

				// For a fixed set of device models, an explicit rotation parameter is written: 0
				// above the DONUT API level and 90 otherwise.
				if (Build.MODEL.contains("MB200") || Build.MODEL.contains("MB300") ||
						Build.MODEL.contains("MB501") || Build.MODEL.contains("ME501")) {
					if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.DONUT) {
						params.set("rotation", 0);
					} else {
						params.set("rotation", 90);
					}
					Logger.log("special val for cliq, cliq xt and backflip");
				}

				// set flash mode for camera based on if it is rear camera or front camera
				if (isFrontCamera()) {
					flashMode = prefs.getString("flash_mode_incamera", "");
				} else {
					flashMode = prefs.getString("flash_mode_outcamera", "");
				}

				// if no flash mode is saved, use the camera's current one
				if (flashMode.length() < 1) {
					flashMode = cameraHelper.getFlashMode(params);
					if (flashMode == null) {
						flashMode = "";
					}
				}
				Logger.log("current flash mode = " + flashMode);

				List<String> supportedFlash = cameraHelper.getSupportedFlashModes(params);
				if (supportedFlash != null) {
					for (String mode : supportedFlash) {
						Logger.log("supported flash mode: " + mode);
					}
				}

				// The flash button is shown only when the camera offers at least two modes,
				// because a single mode leaves nothing to toggle.
				if ((supportedFlash != null) && (supportedFlash.size() > 1)) {
					// toggle request from user
					if (flashToggleRequested == true) {
						if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
							if (supportedFlash.contains(Camera.Parameters.FLASH_MODE_OFF)) {
								flashMode = supportedFlash.get(supportedFlash.indexOf(Camera.Parameters.FLASH_MODE_OFF));
							} else if (supportedFlash.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
								flashMode = supportedFlash.get(supportedFlash.indexOf(Camera.Parameters.FLASH_MODE_AUTO));
							}
						} else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
							if (supportedFlash.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
								flashMode = supportedFlash.get(supportedFlash.indexOf(Camera.Parameters.FLASH_MODE_AUTO));
							} else if (supportedFlash.contains(Camera.Parameters.FLASH_MODE_ON)) {
								flashMode = supportedFlash.get(supportedFlash.indexOf(Camera.Parameters.FLASH_MODE_ON));
							}
						} else if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
							if (supportedFlash.contains(Camera.Parameters.FLASH_MODE_ON)) {
								flashMode = supportedFlash.get(supportedFlash.indexOf(Camera.Parameters.FLASH_MODE_ON));
							} else if (supportedFlash.contains(Camera.Parameters.FLASH_MODE_OFF)) {
								flashMode = supportedFlash.get(supportedFlash.indexOf(Camera.Parameters.FLASH_MODE_OFF));
							}
						} else {
							if (supportedFlash.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
								flashMode = supportedFlash.get(supportedFlash.indexOf(Camera.Parameters.FLASH_MODE_AUTO));
							}
						}

						params.setFlashMode(flashMode);
						flashToggleRequested = false;
						Logger.log("flashModeToggleRequest: flashmode changed to " + flashMode);
					} else {
						Logger.log("flashmode is set to :  " + flashMode);
						params.setFlashMode(flashMode);
						flashToggleRequested = false;
					}

					// update flash mode button
					if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
						flashmodeButton.setImageResource(R.drawable.action_bar_button_image_flash_on_rotated);
					} else if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
						flashmodeButton.setImageResource(R.drawable.action_bar_button_image_flash_auto_rotated);
					} else {
						flashmodeButton.setImageResource(R.drawable.action_bar_button_image_flash_off_rotated);
					}

					flashmodeButton.setVisibility(View.VISIBLE);
				} else {
					flashmodeButton.setVisibility(View.GONE);
				}

				// save current flash mode in prefs
				if (isFrontCamera()) {
					prefs.edit().putString("flash_mode_incamera", flashMode).commit();
				} else {
					prefs.edit().putString("flash_mode_outcamera", flashMode).commit();
				}

				// Only set autofocus when it is supported
				if (cameraHelper.isFocusModeSupported(params, Camera.Parameters.FOCUS_MODE_AUTO)) {
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					focusIndicator.setVisibility(View.VISIBLE);
					tapFocusArea.setClickable(true);
				} else {
					focusIndicator.setVisibility(View.GONE);
					tapFocusArea.setClickable(false);
				}

				// optimize the picture size
				final Camera.Size optimalSize = cameraHelper.getOptimalPictureSize(params, 1600);
				if (optimalSize != null) {
					params.setPictureSize(optimalSize.width, optimalSize.height);
				}

				final Camera.Size optimizedPreviewSize = cameraHelper.getOptimalPreviewSize(this, params);
				if (optimizedPreviewSize != null) {
					params.setPreviewSize(optimizedPreviewSize.width, optimizedPreviewSize.height);
				}

				boolean parametersSet = true;
				try {
					camera.setParameters(params); // 1st time
				} catch (Exception e) {
					Logger.log("setParam(1st) failed");
					parametersSet = false;
				}

				// If the parameters are rejected, the error dialog is shown, and the camera stays
				// open until the activity finishes or pauses.
				if (parametersSet == false) {
					showCameraOpenError();

				} else {
					try {
						camera.setPreviewDisplay(currentSurface);
					} catch (IOException e) {
						Logger.log("cameraPreviewStart: setPreviewDisplay failed (exit)");
						Logger.logThrowable(e);
						// The camera is released before the dialog appears, so a failed attachment
						// does not keep the device camera locked.
						closeCamera();
						showCameraOpenError();
						return;
					}
					try {
						camera.startPreview();
					} catch (Throwable e) {
						Logger.log("startPreview failed (exit)");
						closeCamera();
						showCameraOpenError();
						return;
					}

					focusIndicator.setImageDrawable(null);
					// A fresh preview has no focus result, so the next snap focuses first.
					pendingFocusCount = 0;

					isPreviewRunning = true;

					System.gc();
				} // check set param results
			} // check surface creation
		} // check camera creation
	} // startPreview()

	final void openImportActivity() {
		// Passes the square-aspect preference and the default effect index to the import screen,
		// so the import screen uses the same settings as the capture screen.
		final boolean isSquare = prefs.getBoolean("is_square_aspect", false);
		final Intent i = new Intent(TakePictureMain.this, ImportPhotosActivity.class);
		i.putExtra("import_mode", true);
		i.putExtra("import_from", filterUtils.getDefaultEffectIndex());
		i.putExtra("import_square", isSquare);
		startActivity(i);
	}

	final void startPhotoLoad() {
		new SavePictureTask(TakePictureMain.this).execute();
	}

	/**
	 * Starts the editor with the saved photo and a rotation, closes this screen and queues a
	 * thumbnail for the same file and rotation.
	 */
	final void openPhotoEditor() {
		int rotation = normalizeRotationCcw(lastOrientation);

		// For the front camera, a rotation of 90 or 270 gets 180 added. For example,
		// lastOrientation 0 gives 90 from normalizeRotationCcw, and the front camera then makes it
		// 270.
		if ((rotation % 180 != 0) && (isFrontCamera())) {
			rotation += 180;
		}

		Logger.log("orientation=" + rotation);

		final Intent i = new Intent(TakePictureMain.this, PhotoEditorActivity.class); // navigate to effect selection
		i.putExtra("from_camera", true);
		i.putExtra("URI_FROM_TAKEPICMAIN", photoPath); // saved jpeg photo path
		i.putExtra("ORIENTAION_FROM_TAKEPICMAIN", rotation);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// When another app launched this screen, the target URI is passed along and the editor
		// stays in the caller's task; otherwise it opens in a new task.
		if (isFromOtherApps) {
			i.putExtra("is_from_otherapps", true);
			i.putExtra("uri_to_save", uriToSave);
		} else {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		final Intent intent = getIntent();
		// The profile-board action from the launching intent is forwarded, so the editor sees the
		// same action.
		if ((intent != null) && ("com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD".equals(intent.getAction()))) {
			i.setAction("com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD");
		}

		startActivity(i);

		// finish only schedules the close, so queueThumbnail below still runs with the current
		// photoPath.
		TakePictureMain.this.finish();

		queueThumbnail(rotation);
	}

	final boolean isFrontCamera() {
		return prefs.getBoolean("is_front_camera", false);
	}

	/**
	 * Returns the window width minus the preview frame width and the action bar height, with a
	 * lower bound of the minimum dimension. For example, 800 - 480 - 56 gives 264, which is used
	 * if the minimum is smaller.
	 */
	private int computeBottomBarWidth() {
		final PreviewFrameLayout previewFrame = (PreviewFrameLayout) findViewById(R.id.previewframe);

		final int width = previewFrame.getWidth();

		final int windowWidth = getResources().getDisplayMetrics().widthPixels;

		final int MIN_WIDTH = getResources().getDimensionPixelSize(R.dimen.finder_bottom_bar_min_height);
		final int w =
				windowWidth - width - getResources().getDimensionPixelSize(R.dimen.finder_action_bar_height);

		return (w <= MIN_WIDTH) ? MIN_WIDTH : w;
	}

	/**
	 * Called when the activity is first created.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		wakeLock = null;
		orientationListener = new OrientationListener(this, this);

		// Load the settings from preferences
		prefs = getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);

		afState = 0;
		pendingFocusCount = 0;
		shutterPending = false;
		isKeyFocusHeld = false;
		isAutoFocusing = false;
		snapPending = false;

		cameraHelper = CameraApi.create();
		flashToggleRequested = false;

		final Intent intent = getIntent();
		isFromOtherApps = intent.getBooleanExtra("is_from_otherapps", false);
		uriToSave = intent.getParcelableExtra("uri_to_save");

		filterUtils = new FilterUtils();

		// The layout must be set before the findViewById calls below, or they find no views.
		super.setContentView(R.layout.camerapreview); // use layout file instead of dynamic
																									// content view

		final LinearLayout barlayout = (LinearLayout) findViewById(R.id.finder_action_bar);

		configButton = (LinearLayout) barlayout.findViewById(R.id.dark_action_bar_capture_close);
		configButton.setOnClickListener(configClickListener);

		flashmodeButton = (ImageButton) barlayout.findViewById(R.id.dark_action_bar_capture_switch_flash_mode);
		flashmodeButton.setOnClickListener(new FlashModeToggleListener(this));

		switchCameraButton = (ImageButton) barlayout.findViewById(R.id.dark_action_bar_capture_switch_camera);
		switchCameraButton.setOnClickListener(new FrontCameraToggleListener(this));

		aspectRatioButton = (ImageButton) barlayout.findViewById(R.id.dark_action_bar_capture_switch_aspect_ratio);
		aspectRatioButton.setOnClickListener(new SquareAspectToggleListener(this));

		timerButton = (ImageButton) barlayout.findViewById(R.id.dark_action_bar_capture_switch_timer);
		timerButton.setOnClickListener(new TimerButtonListener(this));

		focusIndicator = (ImageView) findViewById(R.id.finder_taptofocus_indicator);

		tapFocusArea = (LinearLayout) findViewById(R.id.finder_taptofocus_area);
		tapFocusArea.setOnClickListener(tapFocusListener);

		shutterButton = (ImageButton) findViewById(R.id.onscreenbutton_shot);
		shutterButton.setOnClickListener(shutterClickListener);

		photoPath = null;
		surfaceReady = false;

		surfaceView = (SurfaceView) findViewById(R.id.camera_surface);
		surfaceHolder = surfaceView.getHolder();
		// Registering the callback makes surfaceCreated, surfaceChanged and surfaceDestroyed drive
		// surfaceReady and the preview restarts.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		aspectGuideLayout = (LinearLayout) findViewById(R.id.preview_aspectguide);
		final boolean isSquare = prefs.getBoolean("is_square_aspect", false);
		setAspectSquare(isSquare);

		timerGuidanceLayout = (LinearLayout) findViewById(R.id.finder_layout_timer_guidance);
		timerImage = (ImageView) findViewById(R.id.finder_layout_timer_image);

		importButton = (ImageButton) findViewById(R.id.onscreenbutton_import);
		importButton.setOnClickListener(new ImportButtonListener(this));
		if (isFromOtherApps) importButton.setVisibility(View.GONE); // hide import button for others app

		// BIND_AUTO_CREATE creates the service if needed; the connection object is given this
		// activity.
		bindService(new Intent(this, ThumbnailManagerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	} // onCreate()

	@Override
	protected void onDestroy() {
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
		super.onDestroy();
	} // onDestroy()

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = true;

		switch (keyCode) {
			// Returning true here keeps the default back handling from running on key down, so
			// onKeyUp alone decides whether to finish.
			case KeyEvent.KEYCODE_BACK:
				// handled in onKeyUp()
				break;

			// A half-press of the center key starts focusing, and releasing it in onKeyUp takes
			// the picture.
			case KeyEvent.KEYCODE_DPAD_CENTER:
				Logger.log("onKeyDown: KEYCODE_DPAD_CENTER");
				// half-press
				isKeyFocusHeld = true;
				doAf();
				break;

			case KeyEvent.KEYCODE_CAMERA:
				doSnap();
				break;

			case KeyEvent.KEYCODE_FOCUS:
				Logger.log("onKeyDown: KEYCODE_FOCUS");
				// half-press
				isKeyFocusHeld = true;
				// The focus key does not restart a focus that has already succeeded.
				if (afState != 2) {
					doAf();
				}
				break;

			default:
				rc = super.onKeyDown(keyCode, event);
				break;
		}

		return rc;
	} // onKeyDown()

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean rc = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// Releasing the center key clears the focus state before doSnap. If nothing has
				// focused since the preview started, the shot still waits for a fresh focus.
				isKeyFocusHeld = false;

				afState = 0;
				initToneGenerator();
				doSnap();
				break;

			// Releasing the focus key resets the focus state and recreates the tone generator, so
			// the next successful focus can beep again.
			case KeyEvent.KEYCODE_FOCUS:
				isKeyFocusHeld = false;
				afState = 0;
				initToneGenerator();
				break;

			case KeyEvent.KEYCODE_BACK:
				// The first back press during a timer shot is swallowed, and a second press, or
				// any press without a timer task, finishes the activity.
				if (consumeBackPress() == false) {
					TakePictureMain.this.finish();
				}
				break;

			default:
				rc = super.onKeyUp(keyCode, event);
				break;
		}

		return rc;
	} // onKeyUp()

	@Override
	protected void onPause() {
		isInBackground = true;
		// This is set before closeCamera, so surface callbacks arriving during or after the pause
		// cannot restart the preview.
		isPreviewSuspended = true;

		if (wakeLock != null) {
			Logger.log("onPause: wakelock released");
			wakeLock.release();
			wakeLock = null;
		}

		// The camera and tone generator are released on every pause, so onResume must reacquire
		// them.
		orientationListener.disable();
		closeCamera();
		releaseToneGenerator();

		System.gc();

		super.onPause();
	} // onPause()

	@Override
	protected void onResume() {
		super.onResume();

		isInBackground = false;
		orientationListener.enable();
		isPreviewSuspended = false;

		// Create the wakelock
		if (wakeLock == null) {
			/* Keep the screen on while the camera is in use */
			Logger.log("onResume: new wakelock created");
			// The lock is created once and acquired on each resume; onPause releases it and clears
			// the field.
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SylaLix Classic");
		}

		wakeLock.acquire();

		initToneGenerator();

		// If the surface is not ready yet, this call only opens the camera, and surfaceChanged
		// later finishes starting the preview.
		if (isPreviewRunning == false) {
			startPreview(); // After onResume(), then will surfaceChanged()

		} else {
			Logger.logError("onResume : preview already running (?)"); // not expected
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		Logger.newLine();
		icicle.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(icicle);

		// reset some critical state variables
		resetState();
	} // onSaveInstanceState()

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The layout is measured here because view widths are not yet known in onCreate.
		final PreviewFrameLayout previewFrame = (PreviewFrameLayout) findViewById(R.id.previewframe);

		final int frameWidth = previewFrame.getWidth();

		final LinearLayout bottomBar = (LinearLayout) findViewById(R.id.preview_bottom_bar);
		final int MIN_WIDTH = getResources().getDimensionPixelSize(R.dimen.finder_bottom_bar_min_height);
		final int w = computeBottomBarWidth();

		// The bottom bar is widened only when the computed width is above the minimum; otherwise
		// the layout's own width is kept.
		if (w > MIN_WIDTH) {
			final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
			lp.width = w;
			bottomBar.setLayoutParams(lp);
		}

		final SquareFrameLayout squareContainer = (SquareFrameLayout) findViewById(R.id.preview_square);

		final int squareWidth = squareContainer.getWidth();

		// The left guide gets half of the space between the preview frame and the square area. For
		// example, a 480 frame and a 360 square give 60.
		final int w2 = (frameWidth - squareWidth) / 2;
		final View leftGuide = findViewById(R.id.preview_aspectguide_left);
		final LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) leftGuide.getLayoutParams();

		lp2.width = w2;
		leftGuide.setLayoutParams(lp2);
	} // onWindowFocusChanged()

	// called when the surface format or size changes
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// A change event without a surface is ignored, so startPreview never receives an unusable
		// holder.
		if (holder.getSurface() == null) {
			Logger.log("holder.getSurface() == null");
			return;
		}

		this.surfaceHolder = holder;

		if (isPreviewSuspended == false) {
			// Each size or format change restarts the preview with the new holder, unless the
			// activity is paused.
			startPreview();
		}
	}

	// called when the surface is created.
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
	}

	// called when the surface is destroyed.
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released and the holder dropped, so startPreview cannot attach a destroyed
		// surface until surfaceChanged supplies a new one.
		closeCamera();
		this.surfaceHolder = null;
	}
} // TakePictureMain
