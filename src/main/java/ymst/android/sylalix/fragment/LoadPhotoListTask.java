/*
 * Loads the device's external image list off the UI thread into RecentPhotosFragment's adapter.
 * onPreExecute clears the adapter and shows the loading view. doInBackground queries MediaStore,
 * keeps existing jpg, jpeg and png files with the newest taken first, and builds a PhotoEntry with
 * a thumbnail URI for each one. onPostExecute adds the entries, then either restores the saved
 * scroll position or shows the empty view. It uses the fragment's views and adapter directly, so
 * setupViews must have run before execute().
 */
package ymst.android.sylalix.fragment;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import ymst.android.sylalix.filter.PhotoEntry;
import ymst.android.sylalix.util.Logger;

class LoadPhotoListTask extends AsyncTask<Void, Integer, ArrayList<PhotoEntry>> {

    private final RecentPhotosFragment mFragment;

    LoadPhotoListTask(RecentPhotosFragment fragment) {
        super();
        mFragment = fragment;
    }

    @Override
    protected ArrayList<PhotoEntry> doInBackground(Void... params) {
        ArrayList<PhotoEntry> items = null;
        Cursor cursor = null;
        ArrayList<TakenInfo> ids = new ArrayList<TakenInfo>();

        // Checked before any query, so a task cancelled before it started does no work; once
        // cancelled, AsyncTask calls onCancelled instead of onPostExecute.
        if (isCancelled()) {
            return null;
        }

        // query photo count
        try {
            // The first pass fetches only _ID to report the total count early; a failure here is
            // logged and the second query still runs.
            cursor = mFragment.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID },
                    null,
                    null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                publishProgress(cursor.getCount());
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }


        try {
            // The second pass sorts by DATE_TAKEN descending, so the list is newest first and the
            // grid's first cell is the latest photo.
            cursor = mFragment.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID,
                                   MediaStore.Images.Media.DATA,
                                   MediaStore.Images.Media.DATE_TAKEN,
                                   MediaStore.Images.Media.DESCRIPTION },
                    null,
                    null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");


            if (cursor != null && cursor.getCount() > 0) {
                publishProgress(cursor.getCount());
                Logger.log("Photos Count: " + cursor.getCount());
                boolean moveNext = cursor.moveToFirst();
                int dateColumn;
                int dataColumn;
                int descriptionColumn;
                int idColumn;
                while (moveNext) {
                    idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                    dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    descriptionColumn = cursor.getColumnIndex(MediaStore.Images.Media.DESCRIPTION);
                    long id = cursor.getLong(idColumn);
                    long taken = cursor.getLong(dateColumn);
                    String path = cursor.getString(dataColumn);
                    String desc = cursor.getString(descriptionColumn);
                    // Skips rows with a non-positive id or taken time, no path, or a file missing
                    // on disk.
                    if (id > 0 && taken > 0 && path != null && new File(path).exists()) {
                        // The extension is the text after the last dot, and a path with no dot
                        // defaults to jpg and is kept; for example, /sdcard/DCIM/a.PNG gives PNG,
                        // which passes the case-insensitive check.
                        int extPos = path.lastIndexOf(".");
                        String ext = "jpg";
                        if (extPos >= 0) {
                            ext = path.substring(extPos + 1);
                        }
                        if ("jpg".equalsIgnoreCase(ext) ||
                            "jpeg".equalsIgnoreCase(ext) ||
                            "png".equalsIgnoreCase(ext)) {
                            ids.add(new TakenInfo(id, taken, Uri.fromFile(new File(path)), desc));
                        }
                    }
                    // Cancellation is polled per row so a long cursor stops promptly; the finally
                    // block still closes the cursor.
                    if (isCancelled()) return null;
                    moveNext = cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
            // A failure in the second query yields null, which onPostExecute treats as nothing to
            // add.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        items = new ArrayList<PhotoEntry>();
        for (TakenInfo taken : ids) {
            // The thumbnail URI appends the media id to the thumbnails content URI, while the full
            // image keeps the file URI built from the path.
            Uri uri = ContentUris.withAppendedId(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    taken.getId());
            if (uri != null) {
                items.add(new PhotoEntry(taken.getId(), uri, taken.getUri(), taken.getTaken(), taken.getDescription()));
            }

            if (isCancelled()) return null;
        }
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList<PhotoEntry> result) {
        // A null result leaves the adapter as onPreExecute cleared it, so the count check below
        // shows the empty view.
        if (result != null) {
            Logger.logError("count: " + result.size());
            mFragment.mPhotosAdapter.addItems(result);
            mFragment.mPhotosAdapter.notifyDataSetChanged();
        }
        mFragment.mLoading.setVisibility(View.INVISIBLE);

        if (mFragment.mPhotosAdapter.getCount() > 0) {
            mFragment.mEmptyView.setVisibility(View.INVISIBLE);
            mFragment.scrollToLastViewPosition();
        } else {
            mFragment.mEmptyView.setVisibility(View.VISIBLE);
            mFragment.mLastViewPosition = -1;
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground; clearing here means a reload never appends
        // to old entries.
        mFragment.mPhotosAdapter.clearItems();
        mFragment.mPhotosAdapter.notifyDataSetChanged();
        mFragment.mLoading.setVisibility(View.VISIBLE);
        mFragment.mEmptyView.setVisibility(View.INVISIBLE);
        System.gc();
    }
}
