/*
 * Holds named int constants for strings in a final class; each is a compile-time constant copied
 * into the code that reads it, so a changed value only reaches code that is recompiled.
 */
package unnamed;

public final class StringResources {
    /**
     * Fields are listed by name, not by value: accept is 0x7f0601f9 and decline is 0x7f060059,
     * both far from the common_ run beside them.
     */
    public static final int accept = 0x7f0601f9;
    public static final int auth_google_play_services_client_facebook_display_name = 0x7f060214;
    public static final int auth_google_play_services_client_google_display_name = 0x7f060215;
    /**
     * The common_ entries from here to common_signin_button_text_long rise by one from 0x7f060000
     * to 0x7f06001c with no gaps.
     */
    public static final int common_google_play_services_api_unavailable_text = 0x7f060000;
    public static final int common_google_play_services_enable_button = 0x7f060001;
    public static final int common_google_play_services_enable_text = 0x7f060002;
    public static final int common_google_play_services_enable_title = 0x7f060003;
    public static final int common_google_play_services_install_button = 0x7f060004;
    /**
     * The phone and tablet variants are separate constants, 0x7f060005 and 0x7f060006, so the
     * calling code must choose one.
     */
    public static final int common_google_play_services_install_text_phone = 0x7f060005;
    public static final int common_google_play_services_install_text_tablet = 0x7f060006;
    public static final int common_google_play_services_install_title = 0x7f060007;
    public static final int common_google_play_services_invalid_account_text = 0x7f060008;
    public static final int common_google_play_services_invalid_account_title = 0x7f060009;
    public static final int common_google_play_services_network_error_text = 0x7f06000a;
    public static final int common_google_play_services_network_error_title = 0x7f06000b;
    public static final int common_google_play_services_notification_ticker = 0x7f06000c;
    public static final int common_google_play_services_restricted_profile_text = 0x7f06000d;
    public static final int common_google_play_services_restricted_profile_title = 0x7f06000e;
    public static final int common_google_play_services_sign_in_failed_text = 0x7f06000f;
    public static final int common_google_play_services_sign_in_failed_title = 0x7f060010;
    public static final int common_google_play_services_unknown_issue = 0x7f060011;
    public static final int common_google_play_services_unsupported_text = 0x7f060012;
    public static final int common_google_play_services_unsupported_title = 0x7f060013;
    public static final int common_google_play_services_update_button = 0x7f060014;
    public static final int common_google_play_services_update_text = 0x7f060015;
    public static final int common_google_play_services_update_title = 0x7f060016;
    public static final int common_google_play_services_updating_text = 0x7f060017;
    public static final int common_google_play_services_updating_title = 0x7f060018;
    public static final int common_google_play_services_wear_update_text = 0x7f060019;
    public static final int common_open_on_phone = 0x7f06001a;
    public static final int common_signin_button_text = 0x7f06001b;
    public static final int common_signin_button_text_long = 0x7f06001c;
    /**
     * The create_ and store_ pairs each hold consecutive values, 0x7f06021e and 0x7f06021f, then
     * 0x7f060236 and 0x7f060237.
     */
    public static final int create_calendar_message = 0x7f06021e;
    public static final int create_calendar_title = 0x7f06021f;
    public static final int decline = 0x7f060059;
    public static final int store_picture_message = 0x7f060236;
    public static final int store_picture_title = 0x7f060237;
}
