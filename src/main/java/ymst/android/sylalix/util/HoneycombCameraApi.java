/*
 * Inherits Gingerbread's multi-camera handling unchanged for HONEYCOMB through HONEYCOMB_MR2.
 */
package ymst.android.sylalix.util;

class HoneycombCameraApi extends GingerbreadCameraApi {
}
