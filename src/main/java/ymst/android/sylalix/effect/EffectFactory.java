/*
 * Maps a stored effect index to a new darkroom image-effect object bound to a source and a
 * destination file. The index is set once in the constructor. createPrimaryEffect decodes it as an
 * Effect and createSecondaryEffect decodes it as an EffectType, so the same number can select
 * different effects depending on the method called. Neither method applies the effect;
 * SaveImageTask, for one, configures the returned object and then calls apply. Every switch branch
 * builds a new object, with PassThroughImageEffect as the fallback, so a decoded value never
 * yields null.
 */
package ymst.android.sylalix.effect;

import com.sylalix.darkroom.image.effect.AbstractImageEffect;
import com.sylalix.darkroom.image.effect.AchromaticOverExposureImageEffect;
import com.sylalix.darkroom.image.effect.DistortionalCircularFisheyeImageEffect;
import com.sylalix.darkroom.image.effect.DistortionalFullFrameFisheyeImageEffect;
import com.sylalix.darkroom.image.effect.InstantRainyImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedAfternoonImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedAntiqueImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedAquaImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedChromeImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedClearImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedCrossScreenImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedDuskImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedFadedImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedHighTemperatureImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedMagentaImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedOceanImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedOlgaImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedPlanetImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedPlasticImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedRedColorImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedSkyColorImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedSoftFocusImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedTreeColorImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedTungstenImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedTwistedImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedVintageImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedWarmImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedWaterdropImageEffect;
import com.sylalix.darkroom.image.effect.PassThroughImageEffect;
import com.sylalix.darkroom.image.effect.PosterAndyWarholImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementBottomImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementBottomLeftImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementBottomRightImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementLeftImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementRightImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementTopImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementTopLeftImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementTopRightImageEffect;
import com.sylalix.darkroom.image.effect.ToycamBlueToneImageEffect;
import com.sylalix.darkroom.image.effect.ToycamCrossProcessBlueImageEffect;
import com.sylalix.darkroom.image.effect.ToycamCrossProcessGreenImageEffect;
import com.sylalix.darkroom.image.effect.ToycamDreamyImageEffect;
import com.sylalix.darkroom.image.effect.ToycamHighContrastImageEffect;
import com.sylalix.darkroom.image.effect.ToycamPurpleImageEffect;

import java.io.File;

import ymst.android.sylalix.filter.Effect;
import ymst.android.sylalix.filter.EffectType;

public class EffectFactory {

	/**
	 * Raw index, decoded only when a create method is called.
	 */
	private int effectType;

	/**
	 * 画像処理クラスを生成します。
	 */
	public EffectFactory(int effectType) {
		this.effectType = effectType;
	}

	/**
	 * 基本エフェクトのインスタンスを生成します。
	 */
	public AbstractImageEffect createPrimaryEffect(File src, File dst) {
		AbstractImageEffect ret = null;
		// A null from fromIndex would make the switch throw NullPointerException, because a switch
		// on an enum dereferences its value.
		Effect effect = Effect.fromIndex(effectType);
		switch (effect) {
		// Sixteen Effect constants get their own class; all but two are Integrated looks.
		case INTEGRATED_CLEAR:
			ret = new IntegratedClearImageEffect(src, dst);
			break;
		case INTEGRATED_SOFTFOCUS:
			ret = new IntegratedSoftFocusImageEffect(src, dst);
			break;
		case INTEGRATED_VINTAGE:
			ret = new IntegratedVintageImageEffect(src, dst);
			break;

		// The blue cross-process toycam look is primary, while its green counterpart is built in
		// createSecondaryEffect.
		case TOYCAM_CP_BLUE:
			ret = new ToycamCrossProcessBlueImageEffect(src, dst);
			break;
		case INTEGRATED_WARM:
			ret = new IntegratedWarmImageEffect(src, dst);
			break;
		case INTEGRATED_ANTIQUE:
			ret = new IntegratedAntiqueImageEffect(src, dst);
			break;
		case INTEGRATED_PLASTIC:
			ret = new IntegratedPlasticImageEffect(src, dst);
			break;
		case INTEGRATED_OLGA:
			ret = new IntegratedOlgaImageEffect(src, dst);
			break;

		case INTEGRATED_TUNGSTEN:
			ret = new IntegratedTungstenImageEffect(src, dst);
			break;
		case INTEGRATED_OCEAN:
			ret = new IntegratedOceanImageEffect(src, dst);
			break;
		case INTEGRATED_AFTERNOON:
			ret = new IntegratedAfternoonImageEffect(src, dst);
			break;
		case INTEGRATED_CHROME:
			ret = new IntegratedChromeImageEffect(src, dst);
			break;
		// Case and class names differ here: INTEGRATED_HIGH_TEMP builds
		// IntegratedHighTemperatureImageEffect.
		case INTEGRATED_HIGH_TEMP:
			ret = new IntegratedHighTemperatureImageEffect(src, dst);
			break;
		case INTEGRATED_DUSK:
			ret = new IntegratedDuskImageEffect(src, dst);
			break;
		case INTEGRATED_FADED:
			ret = new IntegratedFadedImageEffect(src, dst);
			break;

		// NORMAL_OVEREXPOSURE maps to an achromatic overexposure class, the only primary case
		// outside the Integrated and Toycam families.
		case NORMAL_OVEREXPOSURE:
			ret = new AchromaticOverExposureImageEffect(src, dst);
			break;
		// Any other Effect constant falls back to a pass-through effect, so callers always get an
		// object to configure.
		default:
			ret = new PassThroughImageEffect(src, dst);
		}
		return ret;
	}

	/**
	 * 追加エフェクトのインスタンスを生成します。
	 */
	public AbstractImageEffect createSecondaryEffect(File src, File dst) {
		AbstractImageEffect ret = null;
		// Because a different enum decodes it, index 3 here need not mean what index 3 means in
		// createPrimaryEffect.
		EffectType eType = EffectType.fromIndex(effectType);
		switch (eType) {
		// Twenty-six EffectType constants get their own class, grouped roughly into symmetric,
		// lens, poster, toycam and Integrated looks.
		case INTEGRATED_MAGENTA:
			ret = new IntegratedMagentaImageEffect(src, dst);
			break;
		case INSTANT_RAINY:
			ret = new InstantRainyImageEffect(src, dst);
			break;
		// Eight symmetric-displacement cases, one per side and corner, each building the class of
		// the same direction.
		case SYMMETRIC_LEFT:
			ret = new SymmetricDisplacementLeftImageEffect(src, dst);
			break;
		case SYMMETRIC_RIGHT:
			ret = new SymmetricDisplacementRightImageEffect(src, dst);
			break;
		case SYMMETRIC_TOP:
			ret = new SymmetricDisplacementTopImageEffect(src, dst);
			break;
		case SYMMETRIC_BOTTOM:
			ret = new SymmetricDisplacementBottomImageEffect(src, dst);
			break;
		case SYMMETRIC_TOP_LEFT:
			ret = new SymmetricDisplacementTopLeftImageEffect(src, dst);
			break;
		case SYMMETRIC_TOP_RIGHT:
			ret = new SymmetricDisplacementTopRightImageEffect(src, dst);
			break;
		case SYMMETRIC_BOTTOM_LEFT:
			ret = new SymmetricDisplacementBottomLeftImageEffect(src, dst);
			break;
		case SYMMETRIC_BOTTOM_RIGHT:
			ret = new SymmetricDisplacementBottomRightImageEffect(src, dst);
			break;

		// Two fisheye distortions, circular and full frame.
		case LENS_CIRCULAR:
			ret = new DistortionalCircularFisheyeImageEffect(src, dst);
			break;
		case LENS_FULL_FRAME:
			ret = new DistortionalFullFrameFisheyeImageEffect(src, dst);
			break;

		case POSTER_WARHOL:
			ret = new PosterAndyWarholImageEffect(src, dst);
			break;

		// Toycam case names differ from class names: SUPER_HIGH_CON builds
		// ToycamHighContrastImageEffect, METAL builds ToycamBlueToneImageEffect, DREAMY_BLUE
		// builds ToycamDreamyImageEffect and RETRO builds ToycamPurpleImageEffect, so trace an
		// effect by its class.
		case TOYCAM_CP_GREEN:
			ret = new ToycamCrossProcessGreenImageEffect(src, dst);
			break;
		case TOYCAM_SUPER_HIGH_CON:
			ret = new ToycamHighContrastImageEffect(src, dst);
			break;
		case TOYCAM_METAL:
			ret = new ToycamBlueToneImageEffect(src, dst);
			break;
		case TOYCAM_DREAMY_BLUE:
			ret = new ToycamDreamyImageEffect(src, dst);
			break;
		case TOYCAM_RETRO:
			ret = new ToycamPurpleImageEffect(src, dst);
			break;
		// INTEGRATED_ constants occur in both enums; these eight and INTEGRATED_MAGENTA belong to
		// the secondary set.
		case INTEGRATED_AQUA:
			ret = new IntegratedAquaImageEffect(src, dst);
			break;
		case INTEGRATED_CROSS_SCREEN:
			ret = new IntegratedCrossScreenImageEffect(src, dst);
			break;
		case INTEGRATED_PLANET:
			ret = new IntegratedPlanetImageEffect(src, dst);
			break;
		case INTEGRATED_RED_COLOR:
			ret = new IntegratedRedColorImageEffect(src, dst);
			break;
		case INTEGRATED_SKY_COLOR:
			ret = new IntegratedSkyColorImageEffect(src, dst);
			break;
		case INTEGRATED_TREE_COLOR:
			ret = new IntegratedTreeColorImageEffect(src, dst);
			break;
		case INTEGRATED_TWISTED:
			ret = new IntegratedTwistedImageEffect(src, dst);
			break;
		case INTEGRATED_WATERDROP:
			ret = new IntegratedWaterdropImageEffect(src, dst);
			break;
		// Unlisted EffectType constants fall back to pass-through, as in createPrimaryEffect.
		default:
			ret = new PassThroughImageEffect(src, dst);
		}
		return ret;
	}
}
