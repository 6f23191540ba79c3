/*
 * Receives the outcome of the service's thumbnail and filter tasks, one method per outcome.
 */
package ymst.android.sylalix.service;

public interface ThumbnailCallback {
    
    void onThumbnailReady();

    void onFilterApplied();

    void onFailed();
}
