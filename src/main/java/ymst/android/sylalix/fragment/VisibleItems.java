/*
 * Tracks the grid's visible position range; the defaults treat positions 0 to 7 as visible.
 */
package ymst.android.sylalix.fragment;

class VisibleItems {
    int mFirst;
    int mCount;

    VisibleItems() {
        mFirst = 0;
        mCount = 8;
    }

    public boolean isVisibleItem(int position) {
        return mFirst <= position && mFirst + mCount > position;
    }
}
