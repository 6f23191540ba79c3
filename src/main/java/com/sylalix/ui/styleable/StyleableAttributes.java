/*
 * Each int array lists the attribute values for one view or layout-params group. Each int constant
 * that carries the group's name as its prefix is an index into that array; for example,
 * FlowLayout_orientation is 2 and selects the third entry of FlowLayout. An array and its offsets
 * must change together, or lookups read the wrong attribute.
 */
package com.sylalix.ui.styleable;

/**
 * Attribute arrays and attribute offsets of the custom views' styleables.
 */
public final class StyleableAttributes {

	//
	// AspectRatioImageView
	//

	public static final int AspectRatioImageView_borderColor = 0;

	public static final int[] AspectRatioImageView = { 2130771977 };

	//
	// AutoScaleTextView
	//

	public static final int AutoScaleTextView_minTextSize = 0;

	public static final int[] AutoScaleTextView = { 2130771982 };

	//
	// FlowLayout
	//

	public static final int FlowLayout_horizontalSpacing = 0;
	public static final int FlowLayout_verticalSpacing = 1;
	public static final int FlowLayout_orientation = 2;

	public static final int[] FlowLayout = { 2130771971, 2130771972, 2130771973 };

	/**
	 * These offsets index FlowLayout_LayoutParams, not FlowLayout, although the numbers 0 to 2
	 * repeat.
	 */
	public static final int FlowLayout_LayoutParams_layout_newLine = 0;
	public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
	public static final int FlowLayout_LayoutParams_layout_verticalSpacing = 2;

	public static final int[] FlowLayout_LayoutParams = { 2130771974, 2130771975, 2130771976 };

	//
	// HeadersGridView
	//

	public static final int HeadersGridView_horizontalPadding = 0;
	public static final int HeadersGridView_verticalPaddingTop = 1;
	public static final int HeadersGridView_verticalPaddingBottom = 2;

	public static final int[] HeadersGridView = { 2130771978, 2130771979, 2130771980 };

	//
	// RoundedCornerImageView
	//

	public static final int RoundedCornerImageView_cornerRadius = 0;
	/**
	 * The offset name keeps the spelling stokeSize, and code reading index 1 of
	 * RoundedCornerImageView must use it as written.
	 */
	public static final int RoundedCornerImageView_stokeSize = 1;
	public static final int RoundedCornerImageView_strokeColor = 2;

	public static final int[] RoundedCornerImageView = { 2130771968, 2130771969, 2130771970 };

	//
	// TypefacedTextView
	//

	public static final int TypefacedTextView_ttvTextStyle = 0;

	public static final int[] TypefacedTextView = { 2130771983 };

	//
	// UnderlinePageIndicator
	//

	public static final int UnderlinePageIndicator_selectedColor = 0;

	public static final int[] UnderlinePageIndicator = { 2130771984 };
}
