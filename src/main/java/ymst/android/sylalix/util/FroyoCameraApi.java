/*
 * Adds nothing to EclairCameraApi; create() returns it from FROYO up to GINGERBREAD.
 */
package ymst.android.sylalix.util;

class FroyoCameraApi extends EclairCameraApi {
}
