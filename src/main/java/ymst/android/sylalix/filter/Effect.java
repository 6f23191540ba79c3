package ymst.android.sylalix.filter;

import java.util.Arrays;

/**
 * Constant order is part of the contract: ordinals serve as filter indices, including those saved
 * in preferences. New effects belong at the end.
 */
public enum Effect {
  NO_EFFECT,
  INTEGRATED_OLGA(FrameType2.INTEGRATED),
  INTEGRATED_PLASTIC(FrameType2.INTEGRATED),
  INTEGRATED_VINTAGE(FrameType2.INTEGRATED),
  INTEGRATED_WARM(FrameType2.INTEGRATED),
  INTEGRATED_AFTERNOON(FrameType2.INTEGRATED),
  INTEGRATED_HIGH_TEMP(FrameType2.INTEGRATED),
  INTEGRATED_DUSK(FrameType2.INTEGRATED),
  INTEGRATED_FADED(FrameType2.INTEGRATED),
  INTEGRATED_CHROME(FrameType2.INTEGRATED),
  INTEGRATED_ANTIQUE(FrameType2.INTEGRATED),
  TOYCAM_CP_BLUE(FrameType2.TOYCAM),
  INTEGRATED_TUNGSTEN(FrameType2.INTEGRATED),
  INTEGRATED_OCEAN(FrameType2.INTEGRATED),
  NORMAL_OVEREXPOSURE,
  INTEGRATED_CLEAR,
  INTEGRATED_SOFTFOCUS;

  private FrameType2 frame;
  private Effect(FrameType2 frame) {
    this.frame = frame;
  }

  /**
   * Effects declared without an argument get NO_FRAME, so hasFrame() is false for them.
   */
  Effect() {
    this(FrameType2.NO_FRAME);
  }

  /**
   * values() is in ordinal order. An index outside 0..values().length-1 throws
   * ArrayIndexOutOfBoundsException.
   */
  public static Effect fromIndex(int index) {
    return values()[index];
  }

  public static int indexOf(Effect label) {
    // Enums compare by ordinal and values() is already in that order, so the search returns
    // label's ordinal, e.g. 0 for NO_EFFECT.
    return Arrays.binarySearch(values(), label);
  }
  
  public boolean hasFrame() {
    return frame != FrameType2.NO_FRAME;
  }
}
