/*
 * Offers a camera abstraction whose concrete subclass is chosen once by create() from the running
 * SDK level. Callers use the returned object to count and open cameras and to pick preview and
 * picture sizes, focus and flash modes from Camera.Parameters.
 */
package ymst.android.sylalix.util;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;

import java.util.List;

public abstract class CameraApi {
	// Picks the implementation matching the running API level.
	public static CameraApi create()
	{
		int v = Build.VERSION.SDK_INT;
		// Each test runs only when the previous one failed: SDK 7 gives EclairCameraApi, 8 gives
		// FroyoCameraApi, 10 gives GingerbreadCameraApi, 13 (HONEYCOMB_MR2) gives
		// HoneycombCameraApi, and 14 gives ModernCameraApi.
		return v < Build.VERSION_CODES.FROYO ? new EclairCameraApi() :
			v < Build.VERSION_CODES.GINGERBREAD ? new FroyoCameraApi() :
				v < Build.VERSION_CODES.HONEYCOMB ? new GingerbreadCameraApi() :
					v <= Build.VERSION_CODES.HONEYCOMB_MR2 ? new HoneycombCameraApi() :
						new ModernCameraApi();
	}
	
	public abstract int getNumberOfCameras();
	public abstract Camera openCamera(int cameraId);
	public abstract Size getOptimalPreviewSize(Activity activity, Parameters parameters);
	public abstract Size getOptimalPictureSize(Parameters parameters, int targetWidth);
	public abstract boolean isFocusModeSupported(Parameters parameters, String focusMode);
	public abstract String getFocusMode(Parameters parameters);
	public abstract String getFlashMode(Parameters parameters);
	public abstract List<String> getSupportedFlashModes(Parameters parameters);
}
