/*
 * Lists the photo effects in a fixed order whose ordinals serve as integer indices, each tagged
 * with the frame type it is drawn with.
 */
package ymst.android.sylalix.filter;

import java.util.Arrays;

public enum Effect {
  NO_EFFECT,
  INTEGRATED_OLGA(FrameType.INTEGRATED),
  INTEGRATED_PLASTIC(FrameType.INTEGRATED),
  INTEGRATED_VINTAGE(FrameType.INTEGRATED),
  INTEGRATED_WARM(FrameType.INTEGRATED),
  INTEGRATED_AFTERNOON(FrameType.INTEGRATED),
  INTEGRATED_HIGH_TEMP(FrameType.INTEGRATED),
  INTEGRATED_DUSK(FrameType.INTEGRATED),
  INTEGRATED_FADED(FrameType.INTEGRATED),
  INTEGRATED_CHROME(FrameType.INTEGRATED),
  INTEGRATED_ANTIQUE(FrameType.INTEGRATED),
  TOYCAM_CP_BLUE(FrameType.TOYCAM),
  INTEGRATED_TUNGSTEN(FrameType.INTEGRATED),
  INTEGRATED_OCEAN(FrameType.INTEGRATED),
  NORMAL_OVEREXPOSURE,
  INTEGRATED_CLEAR,
  INTEGRATED_SOFTFOCUS;

  private FrameType frame;
  private Effect(FrameType frame) {
    this.frame = frame;
  }

  /**
   * Constants declared without an argument come through here and get FrameType.NO_FRAME, so
   * hasFrame is false for them.
   */
  Effect() {
    this(FrameType.NO_FRAME);
  }

  /**
   * Throws ArrayIndexOutOfBoundsException outside 0 to values().length - 1; reordering the
   * constants changes which effect a stored index means.
   */
  public static Effect fromIndex(int index) {
    return values()[index];
  }

  public static int indexOf(Effect effect) {
    // Enums compare by ordinal and values() is already in that order, so the search returns
    // effect's ordinal, e.g. 0 for NO_EFFECT.
    return Arrays.binarySearch(values(), effect);
  }
  
  public boolean hasFrame() {
    return frame != FrameType.NO_FRAME;
  }
}
