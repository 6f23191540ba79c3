/*
 * Holds one MediaStore image row (id, taken time, file URI and description) between the cursor
 * loop in LoadPhotoListTask and the building of its PhotoEntry list.
 */
package ymst.android.sylalix.fragment;

import android.net.Uri;

class TakenInfo {
    private long mId;

    private long mTaken;

    private Uri mUri;

    private String mDescription;

    public TakenInfo(long id, long taken, Uri uri, String description) {
        super();
        mId = id;
        mTaken = taken;
        mUri = uri;
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getId() {
        return mId;
    }

    public long getTaken() {
        return mTaken;
    }

    public Uri getUri() {
        return mUri;
    }

}
