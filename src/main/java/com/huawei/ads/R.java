package com.huawei.ads;

public final class R {

    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static int alpha = 0x7f04003c;
        public static int coordinatorLayoutStyle = 0x7f04018a;
        public static int font = 0x7f040257;
        public static int fontProviderAuthority = 0x7f040259;
        public static int fontProviderCerts = 0x7f04025a;
        public static int fontProviderFetchStrategy = 0x7f04025c;
        public static int fontProviderFetchTimeout = 0x7f04025d;
        public static int fontProviderPackage = 0x7f04025e;
        public static int fontProviderQuery = 0x7f04025f;
        public static int fontStyle = 0x7f040261;
        public static int fontVariationSettings = 0x7f040262;
        public static int fontWeight = 0x7f040263;
        public static int keylines = 0x7f0402d0;
        public static int layout_anchor = 0x7f0402de;
        public static int layout_anchorGravity = 0x7f0402df;
        public static int layout_behavior = 0x7f0402e0;
        public static int layout_dodgeInsetEdges = 0x7f040311;
        public static int layout_insetEdge = 0x7f04031b;
        public static int layout_keyline = 0x7f04031c;
        public static int statusBarBackground = 0x7f040528;
        public static int ttcIndex = 0x7f040603;
    }

    public static final class color {
        private color() {
        }

        public static int notification_action_color_filter = 0x7f0603c4;
        public static int notification_icon_bg_color = 0x7f0603c5;
        public static int notification_material_background_media_default_color = 0x7f0603c6;
        public static int primary_text_default_material_dark = 0x7f0603e3;
        public static int ripple_material_light = 0x7f0603ec;
        public static int secondary_text_default_material_dark = 0x7f0603ed;
        public static int secondary_text_default_material_light = 0x7f0603ee;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int compat_button_inset_horizontal_material = 0x7f07006d;
        public static int compat_button_inset_vertical_material = 0x7f07006e;
        public static int compat_button_padding_horizontal_material = 0x7f07006f;
        public static int compat_button_padding_vertical_material = 0x7f070070;
        public static int compat_control_corner_material = 0x7f070071;
        public static int compat_notification_large_icon_max_height = 0x7f070072;
        public static int compat_notification_large_icon_max_width = 0x7f070073;
        public static int notification_action_icon_size = 0x7f0703d9;
        public static int notification_action_text_size = 0x7f0703da;
        public static int notification_big_circle_margin = 0x7f0703dc;
        public static int notification_content_margin_start = 0x7f0703dd;
        public static int notification_large_icon_height = 0x7f0703de;
        public static int notification_large_icon_width = 0x7f0703df;
        public static int notification_main_column_padding_top = 0x7f0703e0;
        public static int notification_media_narrow_margin = 0x7f0703e1;
        public static int notification_right_icon_size = 0x7f0703e2;
        public static int notification_right_side_padding_top = 0x7f0703e3;
        public static int notification_small_icon_background_padding = 0x7f0703e4;
        public static int notification_small_icon_size_as_large = 0x7f0703e5;
        public static int notification_subtext_size = 0x7f0703e6;
        public static int notification_top_pad = 0x7f0703e7;
        public static int notification_top_pad_large_text = 0x7f0703e8;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int notification_action_background = 0x7f080478;
        public static int notification_bg = 0x7f080479;
        public static int notification_bg_low = 0x7f08047a;
        public static int notification_bg_low_normal = 0x7f08047b;
        public static int notification_bg_low_pressed = 0x7f08047c;
        public static int notification_bg_normal = 0x7f08047d;
        public static int notification_bg_normal_pressed = 0x7f08047e;
        public static int notification_icon_background = 0x7f08047f;
        public static int notification_template_icon_bg = 0x7f080481;
        public static int notification_template_icon_low_bg = 0x7f080482;
        public static int notification_tile_bg = 0x7f080483;
        public static int notify_panel_notification_icon_bg = 0x7f080484;
    }

    public static final class id {
        private id() {
        }

        public static int action0 = 0x7f0a003a;
        public static int action_container = 0x7f0a0046;
        public static int action_divider = 0x7f0a0048;
        public static int action_image = 0x7f0a0049;
        public static int action_text = 0x7f0a0050;
        public static int actions = 0x7f0a0051;
        public static int async = 0x7f0a0087;
        public static int blocking = 0x7f0a00e4;
        public static int bottom = 0x7f0a00f2;
        public static int cancel_action = 0x7f0a0116;
        public static int chronometer = 0x7f0a012e;
        public static int end = 0x7f0a01a4;
        public static int end_padder = 0x7f0a01a8;
        public static int forever = 0x7f0a0202;
        public static int icon = 0x7f0a024c;
        public static int icon_group = 0x7f0a0250;
        public static int info = 0x7f0a025d;
        public static int italic = 0x7f0a0341;
        public static int left = 0x7f0a0352;
        public static int line1 = 0x7f0a035e;
        public static int line3 = 0x7f0a035f;
        public static int media_actions = 0x7f0a044e;
        public static int none = 0x7f0a0499;
        public static int normal = 0x7f0a049a;
        public static int notification_background = 0x7f0a049c;
        public static int notification_main_column = 0x7f0a049d;
        public static int notification_main_column_container = 0x7f0a049e;
        public static int right = 0x7f0a0529;
        public static int right_icon = 0x7f0a052b;
        public static int right_side = 0x7f0a052e;
        public static int start = 0x7f0a06a1;
        public static int status_bar_latest_event_content = 0x7f0a06a7;
        public static int tag_transition_group = 0x7f0a06c3;
        public static int tag_unhandled_key_event_manager = 0x7f0a06c4;
        public static int tag_unhandled_key_listeners = 0x7f0a06c5;
        public static int text = 0x7f0a06c7;
        public static int text2 = 0x7f0a06c8;
        public static int time = 0x7f0a06de;
        public static int title = 0x7f0a06e0;
        public static int top = 0x7f0a06e6;
    }

    public static final class integer {
        private integer() {
        }

        public static int cancel_button_image_alpha = 0x7f0b0006;
        public static int status_bar_notification_info_maxnum = 0x7f0b0058;
    }

    public static final class layout {
        private layout() {
        }

        public static int notification_action = 0x7f0d01ae;
        public static int notification_action_tombstone = 0x7f0d01af;
        public static int notification_media_action = 0x7f0d01b0;
        public static int notification_media_cancel_action = 0x7f0d01b1;
        public static int notification_template_big_media = 0x7f0d01b2;
        public static int notification_template_big_media_custom = 0x7f0d01b3;
        public static int notification_template_big_media_narrow = 0x7f0d01b4;
        public static int notification_template_big_media_narrow_custom = 0x7f0d01b5;
        public static int notification_template_custom_big = 0x7f0d01b6;
        public static int notification_template_icon_group = 0x7f0d01b7;
        public static int notification_template_lines_media = 0x7f0d01b8;
        public static int notification_template_media = 0x7f0d01b9;
        public static int notification_template_media_custom = 0x7f0d01ba;
        public static int notification_template_part_chronometer = 0x7f0d01bb;
        public static int notification_template_part_time = 0x7f0d01bc;
    }

    public static final class string {
        private string() {
        }
        public static int identifier_hiad_str_2 = 0x7f130211;
        public static int identifier_hiad_str_3 = 0x7f130212;
        public static int status_bar_notification_info_overflow = 0x7f130412;
    }

    public static final class style {
        private style() {
        }

        public static int TextAppearance_Compat_Notification = 0x7f140388;
        public static int TextAppearance_Compat_Notification_Info = 0x7f140389;
        public static int TextAppearance_Compat_Notification_Info_Media = 0x7f14038a;
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f14038b;
        public static int TextAppearance_Compat_Notification_Line2_Media = 0x7f14038c;
        public static int TextAppearance_Compat_Notification_Media = 0x7f14038d;
        public static int TextAppearance_Compat_Notification_Time = 0x7f14038e;
        public static int TextAppearance_Compat_Notification_Time_Media = 0x7f14038f;
        public static int TextAppearance_Compat_Notification_Title = 0x7f140390;
        public static int TextAppearance_Compat_Notification_Title_Media = 0x7f140391;
        public static int Widget_Compat_NotificationActionContainer = 0x7f140526;
        public static int Widget_Compat_NotificationActionText = 0x7f140527;
        public static int Widget_Support_CoordinatorLayout = 0x7f14065c;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int ColorStateListItem_alpha = 0x00000003;
        public static int ColorStateListItem_android_alpha = 0x00000001;
        public static int ColorStateListItem_android_color = 0x00000000;
        public static int ColorStateListItem_android_lStar = 0x00000002;
        public static int ColorStateListItem_lStar = 0x00000004;
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0x00000000;
        public static int CoordinatorLayout_Layout_layout_anchor = 0x00000001;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 0x00000002;
        public static int CoordinatorLayout_Layout_layout_behavior = 0x00000003;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 0x00000004;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 0x00000005;
        public static int CoordinatorLayout_Layout_layout_keyline = 0x00000006;
        public static int CoordinatorLayout_keylines = 0x00000000;
        public static int CoordinatorLayout_statusBarBackground = 0x00000001;
        public static int FontFamilyFont_android_font = 0x00000000;
        public static int FontFamilyFont_android_fontStyle = 0x00000002;
        public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static int FontFamilyFont_android_fontWeight = 0x00000001;
        public static int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static int FontFamilyFont_font = 0x00000005;
        public static int FontFamilyFont_fontStyle = 0x00000006;
        public static int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static int FontFamilyFont_fontWeight = 0x00000008;
        public static int FontFamilyFont_ttcIndex = 0x00000009;
        public static int FontFamily_fontProviderAuthority = 0x00000000;
        public static int FontFamily_fontProviderCerts = 0x00000001;
        public static int FontFamily_fontProviderFallbackQuery = 0x00000002;
        public static int FontFamily_fontProviderFetchStrategy = 0x00000003;
        public static int FontFamily_fontProviderFetchTimeout = 0x00000004;
        public static int FontFamily_fontProviderPackage = 0x00000005;
        public static int FontFamily_fontProviderQuery = 0x00000006;
        public static int FontFamily_fontProviderSystemFontFamily = 0x00000007;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] ColorStateListItem = {
                16843173,
                16843551,
                16844359,
                2130968636,
                2130969297
        };
        public static int[] CoordinatorLayout = {
                2130969296,
                2130969896
        };
        public static int[] CoordinatorLayout_Layout = {
                16842931,
                2130969310,
                2130969311,
                2130969312,
                2130969361,
                2130969371,
                2130969372
        };
        public static int[] FontFamily = {
                2130969177,
                2130969178,
                2130969179,
                2130969180,
                2130969181,
                2130969182,
                2130969183,
                2130969184
        };
        public static int[] FontFamilyFont = {
                16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                2130969175,
                2130969185,
                2130969186,
                2130969187,
                2130970115
        };
        public static int[] GradientColor = {
                16843165,
                16843166,
                16843169,
                16843170,
                16843171,
                16843172,
                16843265,
                16843275,
                16844048,
                16844049,
                16844050,
                16844051
        };
        public static int[] GradientColorItem = {
                16843173,
                16844052
        };
    }
}
