/*
 * Decodes a descriptor's image by reading its remaining bytes and passing them to the byte-array
 * overload.
 */
package ymst.android.sylalix.stubs;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * A stand-in for ImageDecoder's native decoding from a file descriptor, not the real thing:
 * Robolectric's ShadowImageDecoder, which has none, reading the descriptor's bytes. It is what
 * MediaStore.Images.Thumbnails.getThumbnail (through ContentResolver.loadThumbnail) needs to decode
 * the file the media store hands out.
 */
@Implements(ImageDecoder.class)
public class StandInImageDecoder extends ShadowImageDecoder {

	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
			ImageDecoder.Source source) throws IOException {
		byte[] data = new FileInputStream(fd).readAllBytes();
		return nCreate(data, 0, data.length, preferAnimation, source);
	}
}
