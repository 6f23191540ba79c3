/*
 * Shows a grid of extra photo effects and returns the one the user taps to the activity that
 * started it. onCreate inflates the layout, and initViews then sets up every item container with a
 * label, a preview image and this activity as its click listener. onClick maps the tapped
 * container's id to an EffectType constant, stores that constant's ordinal in selectedId and calls
 * returnSelection, which packs it into the result intent and finishes. Tapping the close block
 * finishes without setting a result, so the caller gets a cancelled result.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thebitcellar.android.sylalix.classic.R;

import ymst.android.sylalix.filter.EffectType;

/**
 * Acts as its own click listener for every item, so all selection logic sits in the single switch
 * in onClick. The choice only reaches the caller through setResult, so it is only received when
 * this screen was started for a result.
 */
public class AdditionalEffectsActivity extends StorageCheckActivity implements
		View.OnClickListener {
	
	/**
	 * Close control inside the action bar; it is looked up within the action bar view, not the
	 * whole window.
	 */
	private LinearLayout closeBlock;
	/**
	 * Item containers for the lens-style effects: two fisheye variants and eight mirror variants.
	 * Each is a layout holding a text child and an image child with the shared ids
	 * additional_effects_item_text and additional_effects_item_image.
	 */
	private LinearLayout fisheyeCircular;
	private LinearLayout fisheyeFullFrame;
	private LinearLayout symmetricLeft;
	private LinearLayout symmetricRight;
	private LinearLayout symmetricTop;
	private LinearLayout symmetricBottom;
	private LinearLayout symmetricTopLeft;
	private LinearLayout symmetricTopRight;
	private LinearLayout symmetricBottomLeft;
	private LinearLayout symmetricBottomRight;
	
	/**
	 * Item containers for colour and toy-camera style effects. Their labels and previews are set
	 * in initViews, but the effect each one returns is fixed only by the matching case in onClick.
	 */
	private LinearLayout warhol;
	private LinearLayout magenta;
	private LinearLayout rainy;
	private LinearLayout xGreen;
	private LinearLayout dreamy;
	private LinearLayout retro;
	private LinearLayout highContrast;
	private LinearLayout blueTone;
	
	/**
	 * Item containers for the remaining integrated effects. As with the other groups, a field name
	 * and the EffectType a tap returns are linked only through the view id; for example, the
	 * bluetone item in the previous group returns TOYCAM_METAL.
	 */
	private LinearLayout aqua;
	private LinearLayout planet;
	private LinearLayout waterDrop;
	private LinearLayout twistedItem;
	private LinearLayout crossScreen;
	private LinearLayout redColor;
	private LinearLayout skyColor;
	private LinearLayout treeColor;
	
	/**
	 * Ordinal of the chosen EffectType. It starts at 0, but returnSelection is only called from
	 * onClick after a case has overwritten it, so the initial 0 is never sent back by the code
	 * here.
	 */
	private int selectedId = 0;

	/**
	 * Hands the selection back by putting the ordinal under the extra key additional_id with
	 * RESULT_OK, then closing the screen. The caller has to read the number as an EffectType
	 * ordinal, so inserting or reordering enum constants changes which effect a given number
	 * means. For example, if LENS_CIRCULAR were the fifth constant, the extra would carry 4.
	 */
	private void returnSelection() {
		Intent intent = new Intent();
		intent.putExtra("additional_id", selectedId);
		// setResult must come before finish so the result is attached when the activity closes.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Each case matches one item container id set up in initViews. A click from a view whose
		// id has no case is ignored, and the activity stays open.
		switch (v.getId()) {
		case R.id.dark_action_bar_modal_close_block_right:
			// Closing without setResult leaves Android's default RESULT_CANCELED, so the caller
			// receives no additional_id.
			finish();
			break;
		case R.id.additional_effects_item_rainy:
			selectedId = EffectType.INSTANT_RAINY.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_retro:
			selectedId = EffectType.TOYCAM_RETRO.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_dreamy:
			selectedId = EffectType.TOYCAM_DREAMY_BLUE.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_magenta:
			selectedId = EffectType.INTEGRATED_MAGENTA.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_aqua:
			selectedId = EffectType.INTEGRATED_AQUA.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_xgreen:
			selectedId = EffectType.TOYCAM_CP_GREEN.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_highcon:
			selectedId = EffectType.TOYCAM_SUPER_HIGH_CON.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_bluetone:
			// The bluetone item returns TOYCAM_METAL. Changing this item's label or preview alone
			// therefore does not change the effect it returns.
			selectedId = EffectType.TOYCAM_METAL.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_redcolor:
			selectedId = EffectType.INTEGRATED_RED_COLOR.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_skycolor:
			selectedId = EffectType.INTEGRATED_SKY_COLOR.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_treecolor:
			selectedId = EffectType.INTEGRATED_TREE_COLOR.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_crossscreen:
			selectedId = EffectType.INTEGRATED_CROSS_SCREEN.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_fisheye_circular:
			selectedId = EffectType.LENS_CIRCULAR.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_fisheye_fullframe:
			selectedId = EffectType.LENS_FULL_FRAME.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_water_drop:
			selectedId = EffectType.INTEGRATED_WATERDROP.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_twisted:
			selectedId = EffectType.INTEGRATED_TWISTED.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_planet:
			selectedId = EffectType.INTEGRATED_PLANET.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_warhol:
			selectedId = EffectType.POSTER_WARHOL.ordinal();
			returnSelection();
			break;
		// The eight symmetric cases map one-to-one onto the SYMMETRIC_ constants, with each
		// direction id going to the constant of the same direction.
		case R.id.additional_effects_item_symmetric_left:
			selectedId = EffectType.SYMMETRIC_LEFT.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_symmetric_right:
			selectedId = EffectType.SYMMETRIC_RIGHT.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_symmetric_top:
			selectedId = EffectType.SYMMETRIC_TOP.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_symmetric_bottom:
			selectedId = EffectType.SYMMETRIC_BOTTOM.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_symmetric_topleft:
			selectedId = EffectType.SYMMETRIC_TOP_LEFT.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_symmetric_topright:
			selectedId = EffectType.SYMMETRIC_TOP_RIGHT.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_symmetric_bottomleft:
			selectedId = EffectType.SYMMETRIC_BOTTOM_LEFT.ordinal();
			returnSelection();
			break;
		case R.id.additional_effects_item_symmetric_bottomright:
			selectedId = EffectType.SYMMETRIC_BOTTOM_RIGHT.ordinal();
			returnSelection();
			break;
		}
	}

	/**
	 * Binds every item container to its field, registers this activity as its click listener and
	 * fills in its label and preview. It must run after setContentView, because findViewById
	 * searches the inflated layout and finds nothing before it exists.
	 */
	private void initViews() {
		// The close block is searched for inside the action bar view only, so a view with the same
		// id elsewhere in the layout is not picked up.
		LinearLayout actionBar = (LinearLayout) findViewById(R.id.additional_effects_action_bar);
		closeBlock = (LinearLayout) actionBar
				.findViewById(R.id.dark_action_bar_modal_close_block_right);
		closeBlock.setOnClickListener(this);

		fisheyeCircular = (LinearLayout) findViewById(R.id.additional_effects_item_fisheye_circular);
		fisheyeCircular.setOnClickListener(this);
		// The text and image lookups are scoped to the item container because every item reuses
		// the same child ids. A window-wide findViewById would return the first matching child in
		// the layout rather than this item's own.
		TextView fisheyeCircularText = (TextView) fisheyeCircular
				.findViewById(R.id.additional_effects_item_text);
		fisheyeCircularText.setText(R.string.filter_name_lens_fisheye_circular);
		ImageView fisheyeCircularImage = (ImageView) fisheyeCircular
				.findViewById(R.id.additional_effects_item_image);
		fisheyeCircularImage
				.setImageResource(R.drawable.effect_preview_fisheye_circular);

		fisheyeFullFrame = (LinearLayout) findViewById(R.id.additional_effects_item_fisheye_fullframe);
		fisheyeFullFrame.setOnClickListener(this);
		TextView fisheyeFullFrameText = (TextView) fisheyeFullFrame
				.findViewById(R.id.additional_effects_item_text);
		fisheyeFullFrameText
				.setText(R.string.filter_name_lens_fisheye_fullframe);
		ImageView fisheyeFullFrameImage = (ImageView) fisheyeFullFrame
				.findViewById(R.id.additional_effects_item_image);
		fisheyeFullFrameImage
				.setImageResource(R.drawable.effect_preview_fisheye_full_frame);

		symmetricLeft = (LinearLayout) findViewById(R.id.additional_effects_item_symmetric_left);
		symmetricLeft.setOnClickListener(this);
		TextView symmetricLeftText = (TextView) symmetricLeft
				.findViewById(R.id.additional_effects_item_text);
		// Left and right share the vertical label, told apart only by the invert variant. Top and
		// bottom below follow the same pattern with the horizontal strings.
		symmetricLeftText.setText(R.string.filter_name_lens_symmmetric_vertical);
		ImageView symmetricLeftImage = (ImageView) symmetricLeft
				.findViewById(R.id.additional_effects_item_image);
		symmetricLeftImage
				.setImageResource(R.drawable.effect_preview_symmetric_left);

		symmetricRight = (LinearLayout) findViewById(R.id.additional_effects_item_symmetric_right);
		symmetricRight.setOnClickListener(this);
		TextView symmetricRightText = (TextView) symmetricRight
				.findViewById(R.id.additional_effects_item_text);
		symmetricRightText
				.setText(R.string.filter_name_lens_symmmetric_vertical_invert);
		ImageView symmetricRightImage = (ImageView) symmetricRight
				.findViewById(R.id.additional_effects_item_image);
		symmetricRightImage
				.setImageResource(R.drawable.effect_preview_symmetric_right);

		symmetricTop = (LinearLayout) findViewById(R.id.additional_effects_item_symmetric_top);
		symmetricTop.setOnClickListener(this);
		TextView symmetricTopText = (TextView) symmetricTop
				.findViewById(R.id.additional_effects_item_text);
		symmetricTopText
				.setText(R.string.filter_name_lens_symmmetric_horizontal);
		ImageView symmetricTopImage = (ImageView) symmetricTop
				.findViewById(R.id.additional_effects_item_image);
		symmetricTopImage
				.setImageResource(R.drawable.effect_preview_symmetric_top);

		symmetricBottom = (LinearLayout) findViewById(R.id.additional_effects_item_symmetric_bottom);
		symmetricBottom.setOnClickListener(this);
		TextView symmetricBottomText = (TextView) symmetricBottom
				.findViewById(R.id.additional_effects_item_text);
		symmetricBottomText
				.setText(R.string.filter_name_lens_symmmetric_horizontal_invert);
		ImageView symmetricBottomImage = (ImageView) symmetricBottom
				.findViewById(R.id.additional_effects_item_image);
		symmetricBottomImage
				.setImageResource(R.drawable.effect_preview_symmetric_bottom);

		symmetricTopLeft = (LinearLayout) findViewById(R.id.additional_effects_item_symmetric_topleft);
		symmetricTopLeft.setOnClickListener(this);
		TextView symmetricTopLeftText = (TextView) symmetricTopLeft
				.findViewById(R.id.additional_effects_item_text);
		// Top-left and top-right use the multi labels, while bottom-left and bottom-right further
		// down have labels of their own.
		symmetricTopLeftText.setText(R.string.filter_name_lens_symmmetric_multi);
		ImageView symmetricTopLeftImage = (ImageView) symmetricTopLeft
				.findViewById(R.id.additional_effects_item_image);
		symmetricTopLeftImage
				.setImageResource(R.drawable.effect_preview_symmetric_top_left);

		symmetricTopRight = (LinearLayout) findViewById(R.id.additional_effects_item_symmetric_topright);
		symmetricTopRight.setOnClickListener(this);
		TextView symmetricTopRightText = (TextView) symmetricTopRight
				.findViewById(R.id.additional_effects_item_text);
		symmetricTopRightText
				.setText(R.string.filter_name_lens_symmmetric_multi_invert);
		ImageView symmetricTopRightImage = (ImageView) symmetricTopRight
				.findViewById(R.id.additional_effects_item_image);
		symmetricTopRightImage
				.setImageResource(R.drawable.effect_preview_symmetric_top_right);

		// Items are wired in a different order from the field declarations. Each block is
		// independent of the others, so the order here has no effect on behaviour.
		warhol = (LinearLayout) findViewById(R.id.additional_effects_item_warhol);
		warhol.setOnClickListener(this);
		TextView warholText = (TextView) warhol
				.findViewById(R.id.additional_effects_item_text);
		warholText.setText(R.string.filter_name_poster_warhol);
		ImageView warholImage = (ImageView) warhol
				.findViewById(R.id.additional_effects_item_image);
		warholImage.setImageResource(R.drawable.effect_preview_andy_warhol);

		magenta = (LinearLayout) findViewById(R.id.additional_effects_item_magenta);
		magenta.setOnClickListener(this);
		TextView magentaText = (TextView) magenta
				.findViewById(R.id.additional_effects_item_text);
		magentaText.setText(R.string.filter_name_toycam_magenta);
		ImageView magentaImage = (ImageView) magenta
				.findViewById(R.id.additional_effects_item_image);
		magentaImage.setImageResource(R.drawable.effect_preview_magenta);

		rainy = (LinearLayout) findViewById(R.id.additional_effects_item_rainy);
		rainy.setOnClickListener(this);
		TextView rainyText = (TextView) rainy
				.findViewById(R.id.additional_effects_item_text);
		rainyText.setText(R.string.filter_name_instant_rainy);
		ImageView rainyImage = (ImageView) rainy
				.findViewById(R.id.additional_effects_item_image);
		rainyImage.setImageResource(R.drawable.effect_preview_rainy);

		xGreen = (LinearLayout) findViewById(R.id.additional_effects_item_xgreen);
		xGreen.setOnClickListener(this);
		TextView xGreenText = (TextView) xGreen
				.findViewById(R.id.additional_effects_item_text);
		xGreenText.setText(R.string.filter_name_toycam_xpro_green);
		ImageView xGreenImage = (ImageView) xGreen
				.findViewById(R.id.additional_effects_item_image);
		xGreenImage
				.setImageResource(R.drawable.effect_preview_cross_process_green);

		dreamy = (LinearLayout) findViewById(R.id.additional_effects_item_dreamy);
		dreamy.setOnClickListener(this);
		TextView dreamyText = (TextView) dreamy
				.findViewById(R.id.additional_effects_item_text);
		dreamyText.setText(R.string.filter_name_toycam_dreamy_blue);
		ImageView dreamyImage = (ImageView) dreamy
				.findViewById(R.id.additional_effects_item_image);
		dreamyImage.setImageResource(R.drawable.effect_preview_dreamy);

		retro = (LinearLayout) findViewById(R.id.additional_effects_item_retro);
		retro.setOnClickListener(this);
		TextView retroText = (TextView) retro
				.findViewById(R.id.additional_effects_item_text);
		retroText.setText(R.string.filter_name_toycam_retro);
		ImageView retroImage = (ImageView) retro
				.findViewById(R.id.additional_effects_item_image);
		retroImage.setImageResource(R.drawable.effect_preview_retro);

		highContrast = (LinearLayout) findViewById(R.id.additional_effects_item_highcon);
		highContrast.setOnClickListener(this);
		TextView highConText = (TextView) highContrast
				.findViewById(R.id.additional_effects_item_text);
		highConText.setText(R.string.filter_name_toycam_highcon);
		ImageView highConImage = (ImageView) highContrast
				.findViewById(R.id.additional_effects_item_image);
		highConImage.setImageResource(R.drawable.effect_preview_high_contrast);

		blueTone = (LinearLayout) findViewById(R.id.additional_effects_item_bluetone);
		blueTone.setOnClickListener(this);
		TextView blueToneText = (TextView) blueTone
				.findViewById(R.id.additional_effects_item_text);
		blueToneText.setText(R.string.filter_name_toycam_bluetone);
		ImageView blueToneImage = (ImageView) blueTone
				.findViewById(R.id.additional_effects_item_image);
		blueToneImage.setImageResource(R.drawable.effect_preview_bluetone);

		// The bottom corner mirror items are set up here, after the colour items, though onClick
		// handles them with the other symmetric cases.
		symmetricBottomLeft = (LinearLayout) findViewById(R.id.additional_effects_item_symmetric_bottomleft);
		symmetricBottomLeft.setOnClickListener(this);
		TextView symmetricBottomLeftText = (TextView) symmetricBottomLeft
				.findViewById(R.id.additional_effects_item_text);
		symmetricBottomLeftText
				.setText(R.string.filter_name_lens_symmmetric_bottom_left);
		ImageView symmetricBottomLeftImage = (ImageView) symmetricBottomLeft
				.findViewById(R.id.additional_effects_item_image);
		symmetricBottomLeftImage
				.setImageResource(R.drawable.effect_preview_symmetric_bottom_left);

		symmetricBottomRight = (LinearLayout) findViewById(R.id.additional_effects_item_symmetric_bottomright);
		symmetricBottomRight.setOnClickListener(this);
		TextView symmetricBottomRightText = (TextView) symmetricBottomRight
				.findViewById(R.id.additional_effects_item_text);
		symmetricBottomRightText
				.setText(R.string.filter_name_lens_symmmetric_bottom_right);
		ImageView symmetricBottomRightImage = (ImageView) symmetricBottomRight
				.findViewById(R.id.additional_effects_item_image);
		symmetricBottomRightImage
				.setImageResource(R.drawable.effect_preview_symmetric_bottom_right);

		// The last seven items take their labels from the waterforall and happy_holidays string
		// groups, but onClick returns INTEGRATED_ constants for them.
		waterDrop = (LinearLayout) findViewById(R.id.additional_effects_item_water_drop);
		waterDrop.setOnClickListener(this);
		TextView waterDropText = (TextView) waterDrop
				.findViewById(R.id.additional_effects_item_text);
		waterDropText.setText(R.string.filter_name_waterforall_waterdrop);
		ImageView waterDropImage = (ImageView) waterDrop
				.findViewById(R.id.additional_effects_item_image);
		waterDropImage.setImageResource(R.drawable.effect_preview_waterdrop);

		twistedItem = (LinearLayout) findViewById(R.id.additional_effects_item_twisted);
		twistedItem.setOnClickListener(this);
		TextView twistedText = (TextView) twistedItem
				.findViewById(R.id.additional_effects_item_text);
		twistedText.setText(R.string.filter_name_happy_holidays_twisted);
		ImageView twistedImage = (ImageView) twistedItem
				.findViewById(R.id.additional_effects_item_image);
		twistedImage.setImageResource(R.drawable.effect_preview_twisted);

		aqua = (LinearLayout) findViewById(R.id.additional_effects_item_aqua);
		aqua.setOnClickListener(this);
		TextView aquaText = (TextView) aqua
				.findViewById(R.id.additional_effects_item_text);
		aquaText.setText(R.string.filter_name_waterforall_aqua);
		ImageView aquaImage = (ImageView) aqua
				.findViewById(R.id.additional_effects_item_image);
		aquaImage.setImageResource(R.drawable.effect_preview_aqua);

		planet = (LinearLayout) findViewById(R.id.additional_effects_item_planet);
		planet.setOnClickListener(this);
		TextView planetText = (TextView) planet
				.findViewById(R.id.additional_effects_item_text);
		planetText.setText(R.string.filter_name_waterforall_planet);
		ImageView planetImage = (ImageView) planet
				.findViewById(R.id.additional_effects_item_image);
		planetImage.setImageResource(R.drawable.effect_preview_planet);

		crossScreen = (LinearLayout) findViewById(R.id.additional_effects_item_crossscreen);
		crossScreen.setOnClickListener(this);
		TextView crossScreenText = (TextView) crossScreen
				.findViewById(R.id.additional_effects_item_text);
		crossScreenText
				.setText(R.string.filter_name_happy_holidays_corssscreen);
		ImageView crossScreenImage = (ImageView) crossScreen
				.findViewById(R.id.additional_effects_item_image);
		crossScreenImage
				.setImageResource(R.drawable.effect_preview_cross_screen);

		redColor = (LinearLayout) findViewById(R.id.additional_effects_item_redcolor);
		redColor.setOnClickListener(this);
		TextView redColorText = (TextView) redColor
				.findViewById(R.id.additional_effects_item_text);
		redColorText.setText(R.string.filter_name_happy_holidays_redcolor);
		ImageView redColorImage = (ImageView) redColor
				.findViewById(R.id.additional_effects_item_image);
		redColorImage
				.setImageResource(R.drawable.effect_preview_red_color);

		skyColor = (LinearLayout) findViewById(R.id.additional_effects_item_skycolor);
		skyColor.setOnClickListener(this);
		TextView skyColorText = (TextView) skyColor
				.findViewById(R.id.additional_effects_item_text);
		skyColorText.setText(R.string.filter_name_happy_holidays_skycolor);
		ImageView skyColorImage = (ImageView) skyColor
				.findViewById(R.id.additional_effects_item_image);
		skyColorImage
				.setImageResource(R.drawable.effect_preview_sky_color);

		treeColor = (LinearLayout) findViewById(R.id.additional_effects_item_treecolor);
		treeColor.setOnClickListener(this);
		TextView treeColorText = (TextView) treeColor
				.findViewById(R.id.additional_effects_item_text);
		treeColorText.setText(R.string.filter_name_happy_holidays_treecolor);
		ImageView treeColorImage = (ImageView) treeColor
				.findViewById(R.id.additional_effects_item_image);
		treeColorImage
				.setImageResource(R.drawable.effect_preview_tree_color);
	}

	/**
	 * The layout must be set before initViews, which looks up every item by id; the superclass
	 * onCreate runs first through super.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.additional_effects);
		initViews();
	}
}
