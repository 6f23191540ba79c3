/*
 * Rows live only in this provider's in-memory database. insert stores the values as given and
 * always answers with an id under EXTERNAL_CONTENT_URI, whatever URI it was passed.
 */
package ymst.android.sylalix.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A stand-in for Android's media store (the provider of the "media" authority), not the real thing:
 * Robolectric has none. It keeps image rows in an in-memory SQLite table and answers only what the
 * app calls: insert and query of content://media/external/images/media[/id], and the thumbnail
 * file that MediaStore.Images.Thumbnails.getThumbnail opens through ContentResolver.loadThumbnail
 * (decoded there by StandInImageDecoder), made from the row's photo.
 */
public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, datetaken INTEGER,"
				+ " description TEXT, title TEXT, _display_name TEXT, mime_type TEXT, bucket_id INTEGER,"
				+ " bucket_display_name TEXT)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("images", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Any URI with more than three path segments is read as one row, keyed by its last
		// segment, and every URI queries the same images table.
		if (uri.getPathSegments().size() > 3) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
					new String[] { uri.getLastPathSegment() });
		}
		return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * The row's thumbnail: its photo decoded with a sample size that fits the requested EXTRA_SIZE,
	 * as a JPEG file.
	 */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
			throws FileNotFoundException {
		Cursor cursor = query(uri, new String[] { "_data" }, null, null, null);
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		Point size = opts.getParcelable(ContentResolver.EXTRA_SIZE);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.max((options.outWidth + size.x - 1) / size.x,
				(options.outHeight + size.y - 1) / size.y);
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new FileNotFoundException(uri.toString());
		}
		try {
			File thumbnail = File.createTempFile("thumbnail", ".jpg", getContext().getCacheDir());
			FileOutputStream out = new FileOutputStream(thumbnail);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return new AssetFileDescriptor(ParcelFileDescriptor.open(thumbnail, ParcelFileDescriptor.MODE_READ_ONLY),
					0, AssetFileDescriptor.UNKNOWN_LENGTH);
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	@Override
	public String getType(Uri uri) {
		// getType, update and delete throw here, whereas Android's media provider answers them.
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
