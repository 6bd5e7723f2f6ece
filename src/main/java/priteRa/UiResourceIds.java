/*
 * Holds fixed integer ids under names, for lookup elsewhere. Five of them are blank finals
 * assigned in the static block, so they are not compile-time constants. Other classes therefore
 * read them at run time rather than inlining them, and they cannot serve as switch case labels.
 */
package priteRa;

public final class UiResourceIds {
    public static final int hwid_auth_button_background;
    public static final int hwid_auth_button_normal;
    public static final int hwid_auth_button_round_black = 2131034307;
    public static final int hwid_auth_button_round_normal;
    public static final int hwid_auth_button_round_white;
    public static final int hwid_auth_button_white;
    public static final int upsdk_btn_emphasis_normal_layer = 2131034312;
    public static final int upsdk_cancel_bg = 2131034313;
    public static final int upsdk_cancel_normal = 2131034314;
    public static final int upsdk_cancel_pressed_bg = 2131034316;
    public static final int upsdk_third_download_bg = 2131034317;
    public static final int upsdk_update_all_button = 2131034318;

    static {
        hwid_auth_button_background = 2131034305;
        hwid_auth_button_normal = 2131034306;
        hwid_auth_button_round_normal = 2131034308;
        hwid_auth_button_round_white = 2131034309;
        hwid_auth_button_white = 2131034310;
    }
}
