/*
 * Applies a decoded thumbnail to a grid cell on the fragment's handler thread. It does nothing
 * when the cell's position is outside mVisibleItems. It marks the adapter entry loaded only for a
 * non-null bitmap, which is what lets a tap open the editor.
 */
package ymst.android.sylalix.fragment;

import android.graphics.Bitmap;
import android.view.View;

import ymst.android.sylalix.view.FastImageView;

class UpdateImageView implements Runnable {
    private RecentPhotosFragment mFragment;

    private View mView;

    private Bitmap mBitmap;

    private int mPosition;

    public UpdateImageView(RecentPhotosFragment fragment, View view, Bitmap bitmap, int position) {
        super();
        mFragment = fragment;
        mView = view;
        mBitmap = bitmap;
        mPosition = position;
    }

    @Override
    public void run() {
        if (mView == null) return;

        if (!mFragment.mVisibleItems.isVisibleItem(mPosition)) return;

        FastImageView imageView = (FastImageView) mView;
        imageView.setImageBitmap(mBitmap);

        if (mBitmap != null) {
            mFragment.mPhotosAdapter.setViewLoaded(mPosition, true);
        }
        mView.invalidate();
    }
}
