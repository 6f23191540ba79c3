/*
 * Names the four sides of a crop rectangle for edge hit-testing.
 */
package ymst.android.sylalix.filter;

public enum Edge {
  TOP, BOTTOM, LEFT, RIGHT
}
