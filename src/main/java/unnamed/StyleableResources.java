/*
 * Pairs each int array of attribute values with int constants that index into it, so an entry is
 * read as Array[Array_name]. For example, SignInButton[SignInButton_scopeUris] is SignInButton[2],
 * which is 0x7f010008.
 */
package unnamed;

public final class StyleableResources {
    /**
     * The index constants after each array must match its element order. Unlike those ints, the
     * arrays are not compile-time constants.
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
}
