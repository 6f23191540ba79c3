/*
 * getNumberOfCameras always reports 2, and autoFocus always reports success on the next
 * main-looper turn, where a device can report failure.
 */
package ymst.android.sylalix.stubs;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * A stand-in for the camera device, not the real thing: Robolectric's ShadowCamera with a back
 * camera (id 0) and a front camera (id 1) that focus at once and take a picture of the size set in
 * the parameters. Like a real device it refuses to open while device policy disables the camera.
 */
@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {

	@RealObject
	private Camera camera;

	@Implementation
	protected static int getNumberOfCameras() {
		return 2;
	}

	@Implementation
	protected static Camera open(int cameraId) {
		DevicePolicyManager policy = (DevicePolicyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (policy.getCameraDisabled(null)) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open(cameraId);
	}

	@Override
	@Implementation
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
	}

	/**
	 * Answers on the main looper as a device does: the shutter, then a JPEG of the picture size
	 * (a gradient, as nothing is in front of the lens).
	 */
	@Override
	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		Camera.Size size = camera.getParameters().getPictureSize();
		int[] pixels = new int[size.width * size.height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xff000000 | (255 * (i % size.width) / size.width) << 16 | (255 * (i / size.width) / size.height) << 8;
		}
		Bitmap picture = Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// Only shutter and jpeg are called. Android also calls the raw callback, with null data
		// when no raw buffer is available.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (shutter != null) {
				shutter.onShutter();
			}
			if (jpeg != null) {
				jpeg.onPictureTaken(out.toByteArray(), camera);
			}
		});
	}
}
