/*
 * Supplies grid cells for RecentPhotosFragment, reusing recycled views through ViewHolder tags. On
 * a thumbnail cache miss, getView records the cell's image view and position on the PhotoEntry,
 * pushes the entry onto the fragment's load stack and submits the fragment's loader runnable. The
 * decoded bitmap arrives later through UpdateImageView. The per-entry loaded flag, set here and by
 * setViewLoaded, decides whether a tap opens the editor.
 */
package ymst.android.sylalix.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.thebitcellar.android.sylalix.classic.R;

import java.util.ArrayList;
import java.util.List;

import ymst.android.sylalix.filter.PhotoEntry;
import ymst.android.sylalix.view.FastImageView;

class RecentPhotosAdapter extends BaseAdapter {

    private final RecentPhotosFragment mFragment;

    /**
     * Mutated in place by addItems and clearItems; callers must call notifyDataSetChanged
     * afterwards, as LoadPhotoListTask does.
     */
    private List<PhotoEntry> mItems;

    public RecentPhotosAdapter(RecentPhotosFragment fragment) {
        this(fragment, new ArrayList<PhotoEntry>());
    }

    public RecentPhotosAdapter(RecentPhotosFragment fragment, List<PhotoEntry> photoItems) {
        super();
        mFragment = fragment;
        mItems = photoItems;
    }

    public void addItems(List<PhotoEntry> items) {
        mItems.addAll(items);
    }

    public void clearItems() {
        mItems.clear();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null rather than throwing, which onItemClick and
        // setViewLoaded rely on.
        if (position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoEntry pi = (PhotoEntry) getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = mFragment.mInflater.inflate(R.layout.recent_photos_item, null);

            holder = new ViewHolder(
                    (RelativeLayout) convertView.findViewById(R.id.recent_photos_item_root),
                    (FastImageView) convertView.findViewById(R.id.recent_photos_item_image));

            // Cell height is the thumbnail width, a third of the screen width, so rows are as tall
            // as a column is wide.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mFragment.mThumbnailWidth);
            holder.getRootView().setLayoutParams(params);

            convertView.setTag(holder);
            // Returning false leaves the touch unconsumed, so the grid's item click still fires.
            convertView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.getImageView().setBorderColor(Color.TRANSPARENT);

        Bitmap newImage = mFragment.mThumbnailCaches.get(pi.getId());
        if (newImage == null) {

            pi.setView(holder.getImageView());
            pi.setPosition(position);
            pi.setLoaded(false);
            // Each cache miss pushes one entry and submits one run of the shared loader; while the
            // pool is null between onPause and onResume, the entry just waits on the stack.
            mFragment.mVolatileLoadStack.add(pi);

            if (mFragment.mThreadPool != null) {
                mFragment.mThreadPool.execute(mFragment.mLoadThumbnailTask);
            }
        } else {
            pi.setLoaded(true);
        }
        // On a miss this sets null, clearing any bitmap left from the recycled cell's previous
        // photo.
        holder.getImageView().setImageBitmap(newImage);

        return convertView;
    }

    public void setViewLoaded(int position, boolean loaded) {
        PhotoEntry pi = (PhotoEntry) getItem(position);
        if (pi != null) {
            pi.setLoaded(loaded);
        }
    }
}
