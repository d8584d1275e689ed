package androidx.core;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] ColorStateListItem = {16843173, 16843551, R.attr.alpha};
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
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689714;
        public static final int TextAppearance_Compat_Notification_Info = 2131689715;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689717;
        public static final int TextAppearance_Compat_Notification_Time = 2131689720;
        public static final int TextAppearance_Compat_Notification_Title = 2131689722;
        public static final int Widget_Compat_NotificationActionContainer = 2131689827;
        public static final int Widget_Compat_NotificationActionText = 2131689828;

        private style() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624775;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131361898;
        public static final int notification_action_tombstone = 2131361899;
        public static final int notification_template_custom_big = 2131361906;
        public static final int notification_template_icon_group = 2131361907;
        public static final int notification_template_part_chronometer = 2131361911;
        public static final int notification_template_part_time = 2131361912;

        private layout() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296263;

        private integer() {
        }
    }

    public static final class id {
        public static final int action_container = 2131230755;
        public static final int action_divider = 2131230757;
        public static final int action_image = 2131230758;
        public static final int action_text = 2131230765;
        public static final int actions = 2131230766;
        public static final int async = 2131230838;
        public static final int blocking = 2131230899;
        public static final int chronometer = 2131231011;
        public static final int forever = 2131231243;
        public static final int icon = 2131231276;
        public static final int icon_group = 2131231277;
        public static final int info = 2131231292;
        public static final int italic = 2131231323;
        public static final int line1 = 2131231342;
        public static final int line3 = 2131231343;
        public static final int normal = 2131231504;
        public static final int notification_background = 2131231505;
        public static final int notification_main_column = 2131231506;
        public static final int notification_main_column_container = 2131231507;
        public static final int right_icon = 2131231709;
        public static final int right_side = 2131231710;
        public static final int tag_transition_group = 2131231917;
        public static final int tag_unhandled_key_event_manager = 2131231918;
        public static final int tag_unhandled_key_listeners = 2131231919;
        public static final int text = 2131231935;
        public static final int text2 = 2131231936;
        public static final int time = 2131231941;
        public static final int title = 2131231947;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165608;
        public static final int notification_bg = 2131165609;
        public static final int notification_bg_low = 2131165610;
        public static final int notification_bg_low_normal = 2131165611;
        public static final int notification_bg_low_pressed = 2131165612;
        public static final int notification_bg_normal = 2131165613;
        public static final int notification_bg_normal_pressed = 2131165614;
        public static final int notification_icon_background = 2131165615;
        public static final int notification_template_icon_bg = 2131165616;
        public static final int notification_template_icon_low_bg = 2131165617;
        public static final int notification_tile_bg = 2131165618;
        public static final int notify_panel_notification_icon_bg = 2131165619;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099725;
        public static final int compat_button_inset_vertical_material = 2131099726;
        public static final int compat_button_padding_horizontal_material = 2131099727;
        public static final int compat_button_padding_vertical_material = 2131099728;
        public static final int compat_control_corner_material = 2131099729;
        public static final int compat_notification_large_icon_max_height = 2131099730;
        public static final int compat_notification_large_icon_max_width = 2131099731;
        public static final int notification_action_icon_size = 2131099800;
        public static final int notification_action_text_size = 2131099801;
        public static final int notification_big_circle_margin = 2131099802;
        public static final int notification_content_margin_start = 2131099803;
        public static final int notification_large_icon_height = 2131099804;
        public static final int notification_large_icon_width = 2131099805;
        public static final int notification_main_column_padding_top = 2131099806;
        public static final int notification_media_narrow_margin = 2131099807;
        public static final int notification_right_icon_size = 2131099808;
        public static final int notification_right_side_padding_top = 2131099809;
        public static final int notification_small_icon_background_padding = 2131099810;
        public static final int notification_small_icon_size_as_large = 2131099811;
        public static final int notification_subtext_size = 2131099812;
        public static final int notification_top_pad = 2131099813;
        public static final int notification_top_pad_large_text = 2131099814;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034236;
        public static final int notification_icon_bg_color = 2131034237;
        public static final int ripple_material_light = 2131034253;
        public static final int secondary_text_default_material_light = 2131034255;

        private color() {
        }
    }

    public static final class attr {
        public static final int alpha = 2130903079;
        public static final int font = 2130903171;
        public static final int fontProviderAuthority = 2130903174;
        public static final int fontProviderCerts = 2130903175;
        public static final int fontProviderFetchStrategy = 2130903176;
        public static final int fontProviderFetchTimeout = 2130903177;
        public static final int fontProviderPackage = 2130903178;
        public static final int fontProviderQuery = 2130903179;
        public static final int fontStyle = 2130903180;
        public static final int fontVariationSettings = 2130903181;
        public static final int fontWeight = 2130903182;
        public static final int ttcIndex = 2130903434;

        private attr() {
        }
    }
}
