/*
 * Inherits Honeycomb behaviour unchanged; create() returns it above HONEYCOMB_MR2.
 */
package ymst.android.sylalix.util;

class ModernCameraApi extends HoneycombCameraApi {
}
