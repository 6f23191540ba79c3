package ymst.android.sylalix.filter;

/**
 * NO_FRAME is the EffectType default and the only value hasFrame treats as frameless.
 */
public enum FrameType {
	NO_FRAME, INSTANT, TOYCAM, INTEGRATED;
}
