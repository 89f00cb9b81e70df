package com.aliyun.alink.linksdk.channel.mobile;

public final class R {
    public static final class attr {
        public static final int font = 0x7f0401fb;
        public static final int fontProviderAuthority = 0x7f0401fd;
        public static final int fontProviderCerts = 0x7f0401fe;
        public static final int fontProviderFetchStrategy = 0x7f0401ff;
        public static final int fontProviderFetchTimeout = 0x7f040200;
        public static final int fontProviderPackage = 0x7f040201;
        public static final int fontProviderQuery = 0x7f040202;
        public static final int fontStyle = 0x7f040204;
        public static final int fontWeight = 0x7f040206;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f060254;
        public static final int notification_icon_bg_color = 0x7f060255;
        public static final int ripple_material_light = 0x7f060271;
        public static final int secondary_text_default_material_light = 0x7f06027b;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f070075;
        public static final int compat_button_inset_vertical_material = 0x7f070076;
        public static final int compat_button_padding_horizontal_material = 0x7f070077;
        public static final int compat_button_padding_vertical_material = 0x7f070078;
        public static final int compat_control_corner_material = 0x7f070079;
        public static final int notification_action_icon_size = 0x7f07020e;
        public static final int notification_action_text_size = 0x7f07020f;
        public static final int notification_big_circle_margin = 0x7f070210;
        public static final int notification_content_margin_start = 0x7f070211;
        public static final int notification_large_icon_height = 0x7f070212;
        public static final int notification_large_icon_width = 0x7f070213;
        public static final int notification_main_column_padding_top = 0x7f070214;
        public static final int notification_media_narrow_margin = 0x7f070215;
        public static final int notification_right_icon_size = 0x7f070216;
        public static final int notification_right_side_padding_top = 0x7f070217;
        public static final int notification_small_icon_background_padding = 0x7f070218;
        public static final int notification_small_icon_size_as_large = 0x7f070219;
        public static final int notification_subtext_size = 0x7f07021a;
        public static final int notification_top_pad = 0x7f07021b;
        public static final int notification_top_pad_large_text = 0x7f07021c;
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f08039b;
        public static final int notification_bg = 0x7f08039c;
        public static final int notification_bg_low = 0x7f08039d;
        public static final int notification_bg_low_normal = 0x7f08039e;
        public static final int notification_bg_low_pressed = 0x7f08039f;
        public static final int notification_bg_normal = 0x7f0803a0;
        public static final int notification_bg_normal_pressed = 0x7f0803a1;
        public static final int notification_icon_background = 0x7f0803a2;
        public static final int notification_template_icon_bg = 0x7f0803a3;
        public static final int notification_template_icon_low_bg = 0x7f0803a4;
        public static final int notification_tile_bg = 0x7f0803a5;
        public static final int notify_panel_notification_icon_bg = 0x7f0803a6;
    }

    public static final class id {
        public static final int action_container = 0x7f090041;
        public static final int action_divider = 0x7f090043;
        public static final int action_image = 0x7f090044;
        public static final int action_text = 0x7f09004a;
        public static final int actions = 0x7f09004b;
        public static final int async = 0x7f0900ab;
        public static final int blocking = 0x7f0900c9;
        public static final int chronometer = 0x7f090157;
        public static final int forever = 0x7f090298;
        public static final int icon = 0x7f0902e2;
        public static final int icon_group = 0x7f0902eb;
        public static final int info = 0x7f09030e;
        public static final int italic = 0x7f090323;
        public static final int line1 = 0x7f0903f5;
        public static final int line3 = 0x7f0903f6;
        public static final int normal = 0x7f090570;
        public static final int notification_background = 0x7f090573;
        public static final int notification_main_column = 0x7f090574;
        public static final int notification_main_column_container = 0x7f090575;
        public static final int right_icon = 0x7f09060c;
        public static final int right_side = 0x7f09060e;
        public static final int tag_transition_group = 0x7f0907a6;
        public static final int text = 0x7f0907b8;
        public static final int text2 = 0x7f0907ba;
        public static final int time = 0x7f0907d4;
        public static final int title = 0x7f0907e4;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f0a0021;
    }

    public static final class layout {
        public static final int notification_action = 0x7f0c0235;
        public static final int notification_action_tombstone = 0x7f0c0236;
        public static final int notification_template_custom_big = 0x7f0c023d;
        public static final int notification_template_icon_group = 0x7f0c023e;
        public static final int notification_template_part_chronometer = 0x7f0c0242;
        public static final int notification_template_part_time = 0x7f0c0243;
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0e0004;
        public static final int ic_launcher_round = 0x7f0e0005;
    }

    public static final class string {
        public static final int app_name = 0x7f110228;
        public static final int status_bar_notification_info_overflow = 0x7f1108ba;
    }

    public static final class raw {
        public static final int version = 0x7f10000b;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f1201d9;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f1201da;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f1201dc;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f1201df;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f1201e1;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f1202d6;
        public static final int Widget_Compat_NotificationActionText = 0x7f1202d7;
    }

    public static final class styleable {
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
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
        public static final int[] FontFamily = { 0x7f0401fd, 0x7f0401fe, 0x7f0401ff, 0x7f040200, 0x7f040201,
                0x7f040202, 0x7f040203 };
        public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570,
                0x7f0401fb, 0x7f040204, 0x7f040205, 0x7f040206, 0x7f040536 };
    }
}
