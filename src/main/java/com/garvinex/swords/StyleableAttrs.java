/*
 * Each int array lists the attribute resource ids for one view, in a fixed order. Each companion
 * constant is the position of one attribute within its array. Code reading a TypedArray obtained
 * with one of these arrays uses the constants as indices.
 */
package com.garvinex.swords;

/** Attribute ids of the custom view styleables and the indices into them. */
public final class StyleableAttrs
	{
	/**
	 * The index constants must match the order of ids in the array. Reordering an array without
	 * renumbering its constants makes readers fetch the wrong attribute.
	 */
	public static final int[] AdsAttrs = { 0x7f010000, 0x7f010001, 0x7f010002 };

	public static final int AdsAttrs_adSize = 0;

	public static final int AdsAttrs_adSizes = 1;

	public static final int AdsAttrs_adUnitId = 2;

	public static final int[] LoadingImageView = { 0x7f010003, 0x7f010004, 0x7f010005 };

	public static final int LoadingImageView_imageAspectRatioAdjust = 0;

	public static final int LoadingImageView_imageAspectRatio = 1;

	public static final int LoadingImageView_circleCrop = 2;

	public static final int[] SignInButton = { 0x7f010006, 0x7f010007, 0x7f010008 };

	public static final int SignInButton_buttonSize = 0;

	public static final int SignInButton_colorScheme = 1;

	public static final int SignInButton_scopeUris = 2;

	/**
	 * A single-entry array, so its only valid index is 0.
	 */
	public static final int[] SwHealthBarView = { 0x7f010015 };

	public static final int SwHealthBarView_player = 0;

	/**
	 * Twelve ids, indexed 0 through 11 by the constants that follow.
	 */
	public static final int[] SwAutoScaleImageView = { 0x7f010009, 0x7f01000a, 0x7f01000b,
			0x7f01000c, 0x7f01000d,
			0x7f01000e, 0x7f01000f,
			0x7f010010, 0x7f010011,
			0x7f010012, 0x7f010013,
			0x7f010014 };

	/**
	 * Indices 0 to 5 pair a screen-fraction variant with an inch variant for the overall, width
	 * and height minimums.
	 */
	public static final int SwAutoScaleImageView_screenFractionMin = 0;

	public static final int SwAutoScaleImageView_inchesMin = 1;

	public static final int SwAutoScaleImageView_screenFractionMinWidth = 2;

	public static final int SwAutoScaleImageView_inchesMinWidth = 3;

	public static final int SwAutoScaleImageView_screenFractionMinHeight = 4;

	public static final int SwAutoScaleImageView_inchesMinHeight = 5;

	public static final int SwAutoScaleImageView_aspectRatio = 6;

	public static final int SwAutoScaleImageView_fill = 7;

	public static final int SwAutoScaleImageView_border = 8;

	public static final int SwAutoScaleImageView_percentWidth = 9;

	public static final int SwAutoScaleImageView_percentHeight = 10;

	public static final int SwAutoScaleImageView_label = 11;
	}
