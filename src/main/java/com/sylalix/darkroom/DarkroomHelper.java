package com.sylalix.darkroom;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ymst.android.sylalix.util.IoUtils;
import ymst.android.sylalix.util.Logger;

public final class DarkroomHelper {

	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

	private static File sResourcesDirectory = null;

	private DarkroomHelper() {
	}

	//
	// Class methods
	//

	public static void extractResources(Context context, String[] resources, File destinationDirectory) {
		// Recorded before any copying, so it is set even if extraction fails.
		sResourcesDirectory = destinationDirectory;

		AssetManager am = context.getResources().getAssets();

		if(!destinationDirectory.exists()) {
			destinationDirectory.mkdir();
		}

		for(String resource : resources) {
			File f = new File(destinationDirectory, resource);
			// An existing file is never overwritten; a copy cut short is deleted below.
			if(f.exists()) continue;

			InputStream inputStream = null;
			FileOutputStream outputStream = null;

			try {
				// Assets are read from the resource/ folder under the same relative name.
				inputStream = am.open("resource/" + resource);
				outputStream = new FileOutputStream(f);

				byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
				int len;

				while((len = inputStream.read(buf)) != -1) {
					outputStream.write(buf, 0, len);
				}
			} catch(IOException e) {
				// An I/O error is logged, the partial file deleted and the loop moves on to the next
				// resource.
				Logger.logThrowable(e);
				f.delete();
			} finally {
				IoUtils.closeQuietly(outputStream);
				IoUtils.closeQuietly(inputStream);
			}
		}
	}

	//
	// Getters and setters
	//

	public static File getResourcesDirectory() {
		return sResourcesDirectory;
	}

}
