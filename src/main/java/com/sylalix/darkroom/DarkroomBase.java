/*
 * Loads the fxcam native library once, falling back to an absolute path.
 */
package com.sylalix.darkroom;

public class DarkroomBase {

	static {
		try {
			System.loadLibrary("fxcam");
		} catch(UnsatisfiedLinkError e) {
			System.load("/data/data/ymst.android.sylalix/lib/libfxcam.so");
		}
	}

}
