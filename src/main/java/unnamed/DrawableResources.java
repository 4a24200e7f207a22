/*
 * Holds named int constants for drawable entries, one public static final field per name, with no
 * methods and no other state. Code elsewhere reads a field by name to get its number. Each field
 * is a compile-time constant, so the compiler copies its value into every class that uses it, and
 * a changed value only reaches code that is recompiled.
 */
package unnamed;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so the default one
 * still allows instances, but an instance carries nothing beyond the static fields.
 */
public final class DrawableResources {
    /**
     * In the order listed, values rise by one from 0x7f020016 here to 0x7f02003f at
     * common_plus_signin_btn_text_light_pressed, so no two fields in that run share a value.
     */
    public static final int common_full_open_on_phone = 0x7f020016;
    public static final int common_google_signin_btn_icon_dark = 0x7f020017;
    public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020018;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f020019;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f02001a;
    public static final int common_google_signin_btn_icon_dark_pressed = 0x7f02001b;
    public static final int common_google_signin_btn_icon_light = 0x7f02001c;
    public static final int common_google_signin_btn_icon_light_disabled = 0x7f02001d;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f02001e;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f02001f;
    public static final int common_google_signin_btn_icon_light_pressed = 0x7f020020;
    /**
     * The same name also appears in IdResources with a different value, 0x7f080011 there against
     * 0x7f020021 here, and the class prefix decides which one a reference gets.
     */
    public static final int common_google_signin_btn_text_dark = 0x7f020021;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f020022;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f020023;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f020024;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f020025;
    public static final int common_google_signin_btn_text_light = 0x7f020026;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f020027;
    public static final int common_google_signin_btn_text_light_focused = 0x7f020028;
    public static final int common_google_signin_btn_text_light_normal = 0x7f020029;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f02002a;
    public static final int common_ic_googleplayservices = 0x7f02002b;
    public static final int common_plus_signin_btn_icon_dark = 0x7f02002c;
    public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f02002d;
    public static final int common_plus_signin_btn_icon_dark_focused = 0x7f02002e;
    public static final int common_plus_signin_btn_icon_dark_normal = 0x7f02002f;
    public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f020030;
    public static final int common_plus_signin_btn_icon_light = 0x7f020031;
    public static final int common_plus_signin_btn_icon_light_disabled = 0x7f020032;
    public static final int common_plus_signin_btn_icon_light_focused = 0x7f020033;
    public static final int common_plus_signin_btn_icon_light_normal = 0x7f020034;
    public static final int common_plus_signin_btn_icon_light_pressed = 0x7f020035;
    public static final int common_plus_signin_btn_text_dark = 0x7f020036;
    public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020037;
    public static final int common_plus_signin_btn_text_dark_focused = 0x7f020038;
    public static final int common_plus_signin_btn_text_dark_normal = 0x7f020039;
    public static final int common_plus_signin_btn_text_dark_pressed = 0x7f02003a;
    public static final int common_plus_signin_btn_text_light = 0x7f02003b;
    public static final int common_plus_signin_btn_text_light_disabled = 0x7f02003c;
    public static final int common_plus_signin_btn_text_light_focused = 0x7f02003d;
    public static final int common_plus_signin_btn_text_light_normal = 0x7f02003e;
    public static final int common_plus_signin_btn_text_light_pressed = 0x7f02003f;
    /**
     * The four ic_plusone fields leave the run of consecutive values: after 0x7f02003f the next
     * value is 0x7f020057, and they rise by one to 0x7f02005a, so not every value between the
     * first and last field belongs to a field here.
     */
    public static final int ic_plusone_medium_off_client = 0x7f020057;
    public static final int ic_plusone_small_off_client = 0x7f020058;
    public static final int ic_plusone_standard_off_client = 0x7f020059;
    public static final int ic_plusone_tall_off_client = 0x7f02005a;
}
