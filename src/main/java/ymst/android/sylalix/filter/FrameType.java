package ymst.android.sylalix.filter;

/**
 * NO_FRAME is the EffectType and Effect default and the only value for which EffectType.hasFrame()
 * and Effect.hasFrame() return false.
 */
public enum FrameType {
	NO_FRAME, INSTANT, TOYCAM, INTEGRATED;
}
