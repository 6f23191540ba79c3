/*
 * Caches a grid cell's root layout and image view in the cell's tag, so recycled cells skip
 * findViewById lookups in getView.
 */
package ymst.android.sylalix.fragment;

import android.widget.RelativeLayout;

import ymst.android.sylalix.view.FastImageView;

class ViewHolder {

    private RelativeLayout mRootView;

    private FastImageView mImageView;

    public ViewHolder(RelativeLayout rootView, FastImageView imageView) {
        super();
        mRootView = rootView;
        mImageView = imageView;
    }

    public FastImageView getImageView() {
        return mImageView;
    }

    public RelativeLayout getRootView() {
        return mRootView;
    }
}
