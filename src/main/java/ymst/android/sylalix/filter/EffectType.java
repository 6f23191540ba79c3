/*
 * Lists every effect in display order, so each constant's ordinal is its list position, and
 * records which frame style, if any, the effect draws. Constants declared without an argument go
 * through the no-argument constructor and get NO_FRAME.
 */
package ymst.android.sylalix.filter;

import java.util.Arrays;

public enum EffectType {
	NO_EFFECT,
	// Fisheye effect
	LENS_CIRCULAR,
	LENS_FULL_FRAME,
	// Symmetrical and Mirror effect
	SYMMETRIC_LEFT,
	SYMMETRIC_RIGHT,
	SYMMETRIC_TOP,
	SYMMETRIC_BOTTOM,
	SYMMETRIC_TOP_LEFT,
	SYMMETRIC_TOP_RIGHT,
	SYMMETRIC_BOTTOM_LEFT,
	SYMMETRIC_BOTTOM_RIGHT,
	POSTER_WARHOL,
	// Filters without a frame
	INTEGRATED_AQUA,
	INTEGRATED_CROSS_SCREEN,
	INTEGRATED_PLANET,
	INTEGRATED_RED_COLOR,
	INTEGRATED_SKY_COLOR,
	INTEGRATED_TREE_COLOR,
	INTEGRATED_TWISTED,
	INTEGRATED_WATERDROP,
	// Effects drawn with a frame
	INTEGRATED_MAGENTA(FrameType.INTEGRATED),
	INSTANT_RAINY(FrameType.INSTANT),
	TOYCAM_CP_GREEN(FrameType.TOYCAM),
	TOYCAM_DREAMY_BLUE(FrameType.TOYCAM),
	TOYCAM_RETRO(FrameType.TOYCAM),
	TOYCAM_SUPER_HIGH_CON(FrameType.TOYCAM),
	TOYCAM_METAL(FrameType.TOYCAM);

	private FrameType frame;

	private EffectType() {
		this(FrameType.NO_FRAME);
	}

	private EffectType(FrameType frame) {
		this.frame = frame;
	}

	public static int indexOf(EffectType e) {
		// binarySearch works because values() is in ordinal order and enums compare by ordinal, so
		// this returns e's ordinal, e.g. 0 for NO_EFFECT.
		return Arrays.binarySearch(values(), e);
	}

	public static EffectType fromIndex(int index) {
		// An index outside 0 to 26 throws ArrayIndexOutOfBoundsException.
		return values()[index];
	}

	public boolean hasFrame() {
		return frame != FrameType.NO_FRAME;
	}
}
