/*
 * Supplies FilterUtils with the effect catalogue defined by EffectType, where a list position is
 * simply an enum ordinal. It also keeps two settings in SharedPreferences: the last additional
 * filter index and whether the additional frame is on. Every position-based method goes through
 * EffectType.fromIndex, so positions must lie between 0 and getFilterCount() - 1.
 * getEffectPreviewResId and hasFrame turn a position into a preview drawable and a frame flag.
 */
package ymst.android.sylalix.filter;

import android.content.Context;
import android.content.SharedPreferences;

import com.thebitcellar.android.sylalix.classic.R;

public class EffectProvider extends FilterUtils {

	public static int getLastAdditionalFilter(SharedPreferences prefs) {
		// Returns 0 when the key has never been written.
		return prefs.getInt("last_additional_filter", 0);
	}

	public static void setLastAdditionalFilter(SharedPreferences prefs, int last) {
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("last_additional_filter", last);
		// commit() writes synchronously; its boolean success result is ignored here.
		e.commit();
	}

	public static boolean isAdditionalFrameEnabled(SharedPreferences prefs) {
		// The flag is stored as an int rather than a boolean: any nonzero value counts as enabled,
		// and a missing key reads as disabled.
		return prefs.getInt("last_additional_frame", 0) != 0;
	}

	public static void saveAdditionalFrameFlag(SharedPreferences prefs, boolean value) {
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("last_additional_frame", value ? 1 : 0);
		e.commit();
	}

	@Override
	public int getFilterCount() {
		// One position per EffectType constant, 27 in all, so valid positions run from 0 to 26.
		return EffectType.values().length;
	}

	@Override
	@Deprecated
	public int getFilterIndex(int i) {
		// Positions and filter indices coincide, since both are EffectType ordinals.
		return i;
	}

	@Override
	public int getEffectPreviewResId(Context context, int position) {
		// NO_EFFECT has no case below, so it keeps this default; every other constant has its own
		// case.
		int resource = R.drawable.effect_preview_none;
		// A position outside 0 to 26 throws ArrayIndexOutOfBoundsException here instead of falling
		// back to the default drawable.
		EffectType effect = EffectType.fromIndex(position);
		switch (effect) {
		case LENS_CIRCULAR:
			resource = R.drawable.effect_preview_fisheye_circular;
			break;
		case LENS_FULL_FRAME:
			resource = R.drawable.effect_preview_fisheye_full_frame;
			break;
		case POSTER_WARHOL:
			resource = R.drawable.effect_preview_andy_warhol;
			break;
		case INTEGRATED_WATERDROP:
			resource = R.drawable.effect_preview_waterdrop;
			break;
		case INTEGRATED_TWISTED:
			resource = R.drawable.effect_preview_twisted;
			break;
		case SYMMETRIC_LEFT:
			resource = R.drawable.effect_preview_symmetric_left;
			break;
		case SYMMETRIC_RIGHT:
			resource = R.drawable.effect_preview_symmetric_right;
			break;
		case SYMMETRIC_TOP:
			resource = R.drawable.effect_preview_symmetric_top;
			break;
		case SYMMETRIC_BOTTOM:
			resource = R.drawable.effect_preview_symmetric_bottom;
			break;
		case SYMMETRIC_TOP_LEFT:
			resource = R.drawable.effect_preview_symmetric_top_left;
			break;
		case SYMMETRIC_TOP_RIGHT:
			resource = R.drawable.effect_preview_symmetric_top_right;
			break;
		case SYMMETRIC_BOTTOM_LEFT:
			resource = R.drawable.effect_preview_symmetric_bottom_left;
			break;
		case SYMMETRIC_BOTTOM_RIGHT:
			resource = R.drawable.effect_preview_symmetric_bottom_right;
			break;
		case INTEGRATED_MAGENTA:
			resource = R.drawable.effect_preview_magenta;
			break;
		case INSTANT_RAINY:
			resource = R.drawable.effect_preview_rainy;
			break;
		case TOYCAM_CP_GREEN:
			resource = R.drawable.effect_preview_cross_process_green;
			break;
		case TOYCAM_DREAMY_BLUE:
			resource = R.drawable.effect_preview_dreamy;
			break;
		case TOYCAM_SUPER_HIGH_CON:
			resource = R.drawable.effect_preview_high_contrast;
			break;
		case TOYCAM_METAL:
			resource = R.drawable.effect_preview_bluetone;
			break;
		case TOYCAM_RETRO:
			resource = R.drawable.effect_preview_retro;
			break;
		case INTEGRATED_AQUA:
			resource = R.drawable.effect_preview_aqua;
			break;
		case INTEGRATED_CROSS_SCREEN:
			resource = R.drawable.effect_preview_cross_screen;
			break;
		case INTEGRATED_PLANET:
			resource = R.drawable.effect_preview_planet;
			break;
		case INTEGRATED_RED_COLOR:
			resource = R.drawable.effect_preview_red_color;
			break;
		case INTEGRATED_SKY_COLOR:
			resource = R.drawable.effect_preview_sky_color;
			break;
		case INTEGRATED_TREE_COLOR:
			resource = R.drawable.effect_preview_tree_color;
			break;
		}
		return resource;
	}

	@Override
	@Deprecated
	public int getDefaultFilter() {
		// Evaluates to 0, the ordinal of NO_EFFECT.
		return EffectType.indexOf(EffectType.NO_EFFECT);
	}

	@Override
	public boolean hasFrame(int position) {
		// True only for the seven constants from INTEGRATED_MAGENTA (position 20) to TOYCAM_METAL
		// (26), the only ones constructed with a FrameType other than NO_FRAME.
		return EffectType.fromIndex(position).hasFrame();
	}

	@Override
	@Deprecated
	public int getDefaultEffectIndex() {
		return 0;
	}

	@Override
	public String getLastOffsetKey() {
		// A fixed preference key name specific to this provider.
		return "photoeditor_last_offset";
	}

}
