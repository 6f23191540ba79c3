/*
 * Thumbnail-service callback for PhotoCropperActivity. It calls loadImage for every outcome:
 * filter applied, thumbnail ready or failure.
 */
package ymst.android.sylalix;

import ymst.android.sylalix.service.ThumbnailCallback;

class PhotoCropperServiceCallback implements ThumbnailCallback {

    final PhotoCropperActivity activity;

    PhotoCropperServiceCallback(final PhotoCropperActivity self) {
        activity = self;
    }

    @Override
    public void onFilterApplied() {
        activity.loadImage();
    }

    @Override
    public void onThumbnailReady() {
         activity.loadImage();
    }

    @Override
    public void onFailed() {
        activity.loadImage();
    }

}
