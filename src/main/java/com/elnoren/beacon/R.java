package com.elnoren.beacon;

public final class R {

    public static final class attr {
        public static final int font = 2130969045;
        public static final int fontProviderAuthority = 2130969047;
        public static final int fontProviderCerts = 2130969048;
        public static final int fontProviderFetchStrategy = 2130969049;
        public static final int fontProviderFetchTimeout = 2130969050;
        public static final int fontProviderPackage = 2130969051;
        public static final int fontProviderQuery = 2130969052;
        public static final int fontStyle = 2130969053;
        public static final int fontWeight = 2130969055;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static final int lib_beacon_colorAccent = 2131100109;
        public static final int lib_beacon_colorPrimary = 2131100110;
        public static final int lib_beacon_colorPrimaryDark = 2131100111;
        public static final int notification_action_color_filter = 2131100287;
        public static final int notification_icon_bg_color = 2131100288;
        public static final int ripple_material_light = 2131100358;
        public static final int secondary_text_default_material_light = 2131100374;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165433;
        public static final int compat_button_inset_vertical_material = 2131165434;
        public static final int compat_button_padding_horizontal_material = 2131165435;
        public static final int compat_button_padding_vertical_material = 2131165436;
        public static final int compat_control_corner_material = 2131165437;
        public static final int notification_action_icon_size = 2131165741;
        public static final int notification_action_text_size = 2131165742;
        public static final int notification_big_circle_margin = 2131165743;
        public static final int notification_content_margin_start = 2131165744;
        public static final int notification_large_icon_height = 2131165745;
        public static final int notification_large_icon_width = 2131165746;
        public static final int notification_main_column_padding_top = 2131165747;
        public static final int notification_media_narrow_margin = 2131165748;
        public static final int notification_right_icon_size = 2131165749;
        public static final int notification_right_side_padding_top = 2131165750;
        public static final int notification_small_icon_background_padding = 2131165751;
        public static final int notification_small_icon_size_as_large = 2131165752;
        public static final int notification_subtext_size = 2131165753;
        public static final int notification_top_pad = 2131165754;
        public static final int notification_top_pad_large_text = 2131165755;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131234564;
        public static final int notification_bg = 2131234565;
        public static final int notification_bg_low = 2131234566;
        public static final int notification_bg_low_normal = 2131234567;
        public static final int notification_bg_low_pressed = 2131234568;
        public static final int notification_bg_normal = 2131234569;
        public static final int notification_bg_normal_pressed = 2131234570;
        public static final int notification_icon_background = 2131234571;
        public static final int notification_template_icon_bg = 2131234572;
        public static final int notification_template_icon_low_bg = 2131234573;
        public static final int notification_tile_bg = 2131234574;
        public static final int notify_panel_notification_icon_bg = 2131234576;
    }

    public static final class id {
        public static final int action_container = 2131296330;
        public static final int action_divider = 2131296332;
        public static final int action_image = 2131296335;
        public static final int action_text = 2131296342;
        public static final int actions = 2131296349;
        public static final int async = 2131296432;
        public static final int blocking = 2131296497;
        public static final int chronometer = 2131297112;
        public static final int device_mac = 2131297373;
        public static final int device_name = 2131297374;
        public static final int device_other = 2131297375;
        public static final int device_temphumi = 2131297376;
        public static final int device_uuid = 2131297377;
        public static final int forever = 2131297801;
        public static final int icon = 2131298028;
        public static final int icon_group = 2131298035;
        public static final int info = 2131298108;
        public static final int italic = 2131298141;
        public static final int line1 = 2131298856;
        public static final int line3 = 2131298858;
        public static final int normal = 2131299593;
        public static final int notification_background = 2131299633;
        public static final int notification_main_column = 2131299637;
        public static final int notification_main_column_container = 2131299638;
        public static final int recyclerView = 2131300031;
        public static final int right_icon = 2131300133;
        public static final int right_side = 2131300137;
        public static final int swipeRefresh = 2131301241;
        public static final int text = 2131301316;
        public static final int text2 = 2131301318;
        public static final int time = 2131301347;
        public static final int title = 2131301373;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361821;
    }

    public static final class layout {
        public static final int lib_beacon_bluetooth_item = 2131494752;
        public static final int lib_beacon_main = 2131494753;
        public static final int notification_action = 2131494925;
        public static final int notification_action_tombstone = 2131494926;
        public static final int notification_template_custom_big = 2131494933;
        public static final int notification_template_icon_group = 2131494934;
        public static final int notification_template_part_chronometer = 2131494938;
        public static final int notification_template_part_time = 2131494939;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131759444;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820960;
        public static final int TextAppearance_Compat_Notification_Info = 2131820961;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820963;
        public static final int TextAppearance_Compat_Notification_Time = 2131820966;
        public static final int TextAppearance_Compat_Notification_Title = 2131820968;
        public static final int Widget_Compat_NotificationActionContainer = 2131821180;
        public static final int Widget_Compat_NotificationActionText = 2131821181;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969045, 2130969053, 2130969054, 2130969055, 2130969840};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
    }
}
