/*
 * Holds named int constants for ids in a single final class; each is a compile-time constant that
 * is copied into the code that reads it.
 */
package unnamed;

public final class IdResources {
    /**
     * Value order does not follow source order: the splitter takes 0x7f080000, the suffixed
     * entries such as _default and _pressed take 0x7f080001 to 0x7f080010, and the four unsuffixed
     * names take 0x7f080011 to 0x7f080014.
     */
    public static final int common_action_bar_splitter = 0x7f080000;
    /**
     * Shares its name with a DrawableResources constant but not its value, so references must keep
     * the qualifying class.
     */
    public static final int common_google_signin_btn_text_dark = 0x7f080011;
    public static final int common_google_signin_btn_text_dark_default = 0x7f080001;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f080002;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f080003;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f080004;
    public static final int common_google_signin_btn_text_light = 0x7f080012;
    public static final int common_google_signin_btn_text_light_default = 0x7f080005;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f080006;
    public static final int common_google_signin_btn_text_light_focused = 0x7f080007;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f080008;
    public static final int common_plus_signin_btn_text_dark = 0x7f080013;
    public static final int common_plus_signin_btn_text_dark_default = 0x7f080009;
    public static final int common_plus_signin_btn_text_dark_disabled = 0x7f08000a;
    public static final int common_plus_signin_btn_text_dark_focused = 0x7f08000b;
    public static final int common_plus_signin_btn_text_dark_pressed = 0x7f08000c;
    public static final int common_plus_signin_btn_text_light = 0x7f080014;
    public static final int common_plus_signin_btn_text_light_default = 0x7f08000d;
    public static final int common_plus_signin_btn_text_light_disabled = 0x7f08000e;
    public static final int common_plus_signin_btn_text_light_focused = 0x7f08000f;
    public static final int common_plus_signin_btn_text_light_pressed = 0x7f080010;
}
