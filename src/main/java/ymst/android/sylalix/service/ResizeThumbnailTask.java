/*
 * Thumbnail task variant that writes the scaled thumbnail, keeping the source ratio, instead of
 * the fixed-box standard one.
 */
package ymst.android.sylalix.service;

class ResizeThumbnailTask extends ThumbnailTask {
    final ThumbnailManagerService service;

    ResizeThumbnailTask(ThumbnailManagerService managerService) {
        super(managerService);
        this.service = managerService;
    }

    @Override
    protected Boolean createThumbnail(Void... params) {
        return service.createScaledThumbnail();
    }
}
