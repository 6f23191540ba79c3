/*
 * Static and instance helpers that turn an effect index, an Effect ordinal, into its preview
 * drawable, display name or frame flag, and that persist the last chosen filter and the frame
 * toggle in SharedPreferences. Each index lookup goes through Effect.fromIndex, so valid indices
 * run from 0 to 16, one per Effect constant, and stored preference values feed those lookups
 * directly. Preference writes use commit, which writes synchronously before returning.
 */
package ymst.android.sylalix.filter;

import android.content.Context;
import android.content.SharedPreferences;

import com.thebitcellar.android.sylalix.classic.R;

public class FilterUtils {
  /**
   * The flag is stored as int 1 or 0 under "last_frame" and read back by isFrameEnabled.
   */
  public static void saveFrameFlag(SharedPreferences preferences, boolean value) {
    SharedPreferences.Editor edit = preferences.edit();
    edit.putInt("last_frame", value ? 1 : 0);
    edit.commit();
  }

  /**
   * 17, one per Effect constant.
   */
  public int getFilterCount() {
    return Effect.values().length;
  }

  /**
   * Identity mapping: filter numbers and effect indices are the same value.
   */
  @Deprecated
  public int getFilterIndex(int filterNumber) {
    return filterNumber;
  }

  /**
   * Starts from the no-effect preview, which NO_EFFECT keeps. Index order follows the Effect
   * declaration, not this switch: 2 is INTEGRATED_PLASTIC, giving effect_preview_plastic. An index
   * outside 0 to 16 throws from fromIndex before the switch runs.
   */
  public int getEffectPreviewResId(Context context, int index) {
    int resId = R.drawable.effect_preview_none;
    
    Effect effect = Effect.fromIndex(index);
    switch (effect) {
    case NO_EFFECT:
      break;
    case INTEGRATED_OLGA:
      resId = R.drawable.effect_preview_olga;
      break;
    case INTEGRATED_VINTAGE:
      resId = R.drawable.effect_preview_vintage;
      break;
    case INTEGRATED_WARM:
      resId = R.drawable.effect_preview_warm;
      break;
    case INTEGRATED_AFTERNOON:
      resId = R.drawable.effect_preview_afternoon;
      break;
    case INTEGRATED_PLASTIC:
      resId = R.drawable.effect_preview_plastic;
      break;
    case INTEGRATED_HIGH_TEMP:
      resId = R.drawable.effect_preview_high_temperature;
      break;
    case INTEGRATED_DUSK:
      resId = R.drawable.effect_preview_dusk;
      break;
    case INTEGRATED_FADED:
      resId = R.drawable.effect_preview_faded;
      break;
    case INTEGRATED_CHROME:
      resId = R.drawable.effect_preview_chrome;
      break;
    case INTEGRATED_ANTIQUE:
      resId = R.drawable.effect_preview_antique;
      break;
    case TOYCAM_CP_BLUE:
      resId = R.drawable.effect_preview_cross_process_blue;
      break;
    case INTEGRATED_TUNGSTEN:
      resId = R.drawable.effect_preview_tungsten;
      break;
    case INTEGRATED_OCEAN:
      resId = R.drawable.effect_preview_ocean;
      break;
    case NORMAL_OVEREXPOSURE:
      resId = R.drawable.effect_preview_over_exposure;
      break;
    case INTEGRATED_CLEAR:
      resId = R.drawable.effect_preview_clear;
      break;
    case INTEGRATED_SOFTFOCUS:
      resId = R.drawable.effect_preview_soft_focus;
      break;
    default:
      break;
    }
    return resId;
  }

  /**
   * Resolves to 0, the ordinal of NO_EFFECT, the same value getDefaultEffectIndex hard-codes and
   * getLastFilter falls back to.
   */
  @Deprecated
  public int getDefaultFilter() {
    return Effect.indexOf(Effect.NO_EFFECT);
  }
  
  /**
   * Example: 11 is TOYCAM_CP_BLUE, which has a frame, so true; 14 is NORMAL_OVEREXPOSURE, built
   * without one, so false.
   */
  public boolean hasFrame(int effectIndex) {
    return Effect.fromIndex(effectIndex).hasFrame();
  }

  /**
   * Looks up a localized name through the Context; every Effect has a case, so the empty default
   * is replaced for any valid index. Resource names need not match constant names: index 9,
   * INTEGRATED_CHROME, uses filter_name_instant_mono.
   */
  public static String getFilterName(Context context, int filterIndex) {
    String result = "";
    Effect effect = Effect.fromIndex(filterIndex);
    switch (effect) {
    case NO_EFFECT:
      result = context.getString(R.string.filter_name_no_effect);
      break;
    case INTEGRATED_OLGA:
      result = context.getString(R.string.filter_name_toycam_olga);
      break;
    case INTEGRATED_VINTAGE:
      result = context.getString(R.string.filter_name_instant_vintage);
      break;
    case INTEGRATED_WARM:
      result = context.getString(R.string.filter_name_toycam_warm);
      break;
    case INTEGRATED_AFTERNOON:
      result = context.getString(R.string.filter_name_instant_afternoon);
      break;
    case INTEGRATED_PLASTIC:
      result = context.getString(R.string.filter_name_toycam_plastic);
      break;
    case INTEGRATED_HIGH_TEMP:
      result = context.getString(R.string.filter_name_instant_hightemp);
      break;
    case INTEGRATED_DUSK:
      result = context.getString(R.string.filter_name_instant_dusk);
      break;
    case INTEGRATED_FADED:
      result = context.getString(R.string.filter_name_instant_faded);
      break;
    case INTEGRATED_CHROME:
      result = context.getString(R.string.filter_name_instant_mono);
      break;
    case INTEGRATED_ANTIQUE:
      result = context.getString(R.string.filter_name_toycam_mono);
      break;
    case TOYCAM_CP_BLUE:
      result = context.getString(R.string.filter_name_toycam_xpro_blue);
      break;
    case INTEGRATED_TUNGSTEN:
      result = context.getString(R.string.filter_name_toycam_tungsten);
      break;
    case INTEGRATED_OCEAN:
      result = context.getString(R.string.filter_name_toycam_ocean);
      break;
    case NORMAL_OVEREXPOSURE:
      result = context.getString(R.string.filter_name_normal_overexporute);
      break;
    case INTEGRATED_SOFTFOCUS:
      result = context.getString(R.string.filter_name_normal_softfocus);
      break;
    case INTEGRATED_CLEAR:
      result = context.getString(R.string.filter_name_normal_clear);
      break;
    default:
      break;
    }
    
    return result;
  }

  @Deprecated
  public int getDefaultEffectIndex() {
    return 0;
  }

  public String getLastOffsetKey() {
    return "photoeditor_last_offset";
  }
  
  /**
   * Stores the raw index without a range check; getLastFilter returns it unchanged, so a value
   * outside 0 to 16 makes the index lookups above throw.
   */
  public static void saveLastFilter(SharedPreferences preferences, int filterIndex) {
    SharedPreferences.Editor edit = preferences.edit();
    edit.putInt("last_filter", filterIndex);
    edit.commit();
  }
  
  /**
   * Any nonzero stored value means enabled; with nothing stored the default 0 gives false.
   */
  public static boolean isFrameEnabled(SharedPreferences preferences) {
    return preferences.getInt("last_frame", 0) != 0;
  }
  
  /**
   * Defaults to 0, NO_EFFECT, when nothing has been saved.
   */
  public static int getLastFilter(SharedPreferences preferences) {
    return preferences.getInt("last_filter", 0);
  }
}
