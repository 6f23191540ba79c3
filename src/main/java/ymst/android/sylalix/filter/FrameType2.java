package ymst.android.sylalix.filter;

/**
 * NO_FRAME is the only value for which Effect.hasFrame() returns false.
 */
public enum FrameType2 {
  NO_FRAME, TOYCAM, INTEGRATED;
}
