/*
 * Local binder that hands bound clients the service object itself, so it serves only clients in
 * the same process.
 */
package ymst.android.sylalix.service;

import android.os.Binder;

public class ServiceBinder extends Binder {

    final ThumbnailManagerService service;

    public ServiceBinder(ThumbnailManagerService imageService) {
        super();
        this.service = imageService;
    }

    public ThumbnailManagerService getService() {
        return service;
    }
}
