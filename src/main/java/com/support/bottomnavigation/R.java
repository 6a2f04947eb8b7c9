package com.support.bottomnavigation;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int couiTabNavigationViewBg = 0x7f0403bc;
        public static final int couiNaviMenu = 0x7f04032c;
        public static final int navigationType = 0x7f040712;
        public static final int couiNavigationViewStyle = 0x7f040333;
        public static final int couiToolNavigationViewBg = 0x7f040409;
        public static final int COUINavigationViewStyle = 0x7f040003;
        public static final int couiNaviTipsNumber = 0x7f04032f;
        public static final int couiNaviIconTint = 0x7f04032b;
        public static final int couiNaviTextSize = 0x7f04032e;
        public static final int couiEnlargeNavigationViewBg = 0x7f0402bf;
        public static final int couiFloatingToolbarMenu = 0x7f0402c3;
        public static final int couiNavigationToolColorNormal = 0x7f040332;
        public static final int couiFloatingToolbarStyle = 0x7f0402c5;
        public static final int COUINavigationViewItemStyle = 0x7f040002;
        public static final int couiBottomToolNavigationItemSelector = 0x7f040203;
        public static final int couiNavigationToolColorDisabled = 0x7f040331;
        public static final int couiNaviTextColor = 0x7f04032d;
        public static final int couiItemLayoutType = 0x7f0402fe;
        public static final int couiFloatingToolbarBackgroundBlur = 0x7f0402c2;
        public static final int couiNaviBackground = 0x7f04032a;
        public static final int couiNaviTipsType = 0x7f040330;
        public static final int couiFloatingToolbarMenuViewMaterial = 0x7f0402c4;
        public static final int couiBottomToolNavigationItemBg = 0x7f040202;

        private attr() {
        }
    }

    public static final class string {
        public static final int floating_toolbar_item_more = 0x7f13035c;

        private string() {
        }
    }

    public static final class style {
        public static final int Widget_COUI_COUINavigationView_Dark = 0x7f140646;
        public static final int COUINavigationView_NoAnimation = 0x7f1401bd;
        public static final int Widget_COUI_COUINavigationView = 0x7f140645;

        private style() {
        }
    }

    public static final class styleable {
        public static final int COUINavigationMenuView_couiNaviTipsType = 10;
        public static final int COUINavigationMenuView_couiTabNavigationViewBg = 11;
        public static final int COUINavigationMenuView_couiItemLayoutType = 3;
        public static final int COUINavigationMenuView_couiEnlargeNavigationViewBg = 2;
        public static final int COUINavigationMenuView_couiNaviTextSize = 8;
        public static final int[] COUINavigationMenuView = new int[]{0x7f040202, 0x7f040203, 0x7f0402bf, 0x7f0402fe, 0x7f04032a, 0x7f04032b, 0x7f04032c, 0x7f04032d, 0x7f04032e, 0x7f04032f, 0x7f040330, 0x7f0403bc, 0x7f040409, 0x7f040712};
        public static final int COUINavigationMenuView_couiNaviTipsNumber = 9;
        public static final int COUINavigationMenuView_navigationType = 13;
        public static final int COUIFloatingToolbar_couiFloatingToolbarMenu = 1;
        public static final int COUINavigationMenuView_couiNaviMenu = 6;
        public static final int COUIFloatingToolbar_couiFloatingToolbarBackgroundBlur = 0;
        public static final int COUINavigationMenuView_couiNaviBackground = 4;
        public static final int[] COUIFloatingToolbar = new int[]{0x7f0402c2, 0x7f0402c3, 0x7f0402c4};
        public static final int COUINavigationMenuView_couiBottomToolNavigationItemBg = 0;
        public static final int COUINavigationMenuView_couiNaviIconTint = 5;
        public static final int COUIFloatingToolbar_couiFloatingToolbarMenuViewMaterial = 2;
        public static final int COUINavigationMenuView_couiBottomToolNavigationItemSelector = 1;
        public static final int COUINavigationMenuView_couiToolNavigationViewBg = 12;
        public static final int COUINavigationMenuView_couiNaviTextColor = 7;

        private styleable() {
        }
    }

    public static final class integer {
        public static final int material_motion_duration_long_1 = 0x7f0a0064;
        public static final int durationLong = 0x7f0a0033;

        private integer() {
        }
    }

    public static final class bool {

        public static final int is_big_layout = 0x7f05000f;
        public static final int is_small_layout = 0x7f050017;
        public static final int is_normal_layout = 0x7f050016;
        public static final int is_land_layout = 0x7f050015;

        private bool() {
        }
    }

    public static final class dimen {
        public static final int coui_navigation_red_dot_with_number_horizontal_offset = 0x7f0704ea;
        public static final int coui_navigation_enlarge_icon_margin_top = 0x7f0704d2;
        public static final int coui_popup_list_window_gap_to_navigation_view = 0x7f070550;
        public static final int coui_navigation_red_dot_offset = 0x7f0704e9;
        public static final int coui_navigation_item_background_radius = 0x7f0704d7;
        public static final int coui_floating_toolbar_item_min_width = 0x7f0703f6;
        public static final int coui_navigation_shadow_height = 0x7f0704ec;
        public static final int coui_floating_toolbar_item_text_padding_horizontal = 0x7f0703f9;
        public static final int coui_tool_navigation_item_icon_margin_horizontal = 0x7f0706cc;
        public static final int coui_floating_toolbar_min_group_space = 0x7f0703fe;
        public static final int coui_navigation_item_large_text_size = 0x7f0704db;
        public static final int coui_navigation_text_margin_top = 0x7f0704ed;
        public static final int coui_floating_toolbar_item_icon_height = 0x7f0703f3;
        public static final int coui_navigation_item_text_size = 0x7f0704df;
        public static final int coui_floating_toolbar_item_text_max_width = 0x7f0703f7;
        public static final int coui_navigation_enlarge_icon_size = 0x7f0704d3;
        public static final int coui_navigation_popup_vertical_margin = 0x7f0704e7;
        public static final int coui_floating_toolbar_item_height = 0x7f0703f2;
        public static final int coui_navigation_enlarge_item_height = 0x7f0704d4;
        public static final int coui_navigation_enlarge_icon_horizontal_margin = 0x7f0704d1;
        public static final int coui_navigation_popup_max_height = 0x7f0704e5;
        public static final int coui_tool_navigation_item_default_height = 0x7f0706ca;
        public static final int coui_navigation_red_dot_with_number_vertical_offset = 0x7f0704eb;
        public static final int coui_navigation_item_gap = 0x7f0704d8;
        public static final int coui_floating_toolbar_menu_view_padding = 0x7f0703fd;
        public static final int coui_floating_toolbar_min_height = 0x7f0703ff;
        public static final int coui_navigation_popup_item_min_width = 0x7f0704e3;
        public static final int coui_navigation_item_half_gap = 0x7f0704d9;
        public static final int coui_floating_toolbar_item_text_min_width = 0x7f0703f8;
        public static final int coui_navigation_item_normalLable_margin_start = 0x7f0704dc;
        public static final int coui_navigation_icon_margin_top = 0x7f0704d5;
        public static final int coui_navigation_item_height = 0x7f0704da;
        public static final int coui_navigation_icon_size = 0x7f0704d6;
        public static final int coui_floating_toolbar_item_icon_width = 0x7f0703f4;
        public static final int coui_tool_navigation_item_min_width = 0x7f0706cd;
        public static final int coui_floating_toolbar_red_dot_radius = 0x7f070401;
        public static final int coui_navigation_normal_item_height = 0x7f0704e1;
        public static final int coui_floating_toolbar_group_margin_small_screen = 0x7f0703f0;
        public static final int coui_tool_navigation_edge_item_padding = 0x7f0706c9;
        public static final int coui_tool_navigation_edge_item_default_padding = 0x7f0706c8;
        public static final int coui_floating_toolbar_group_margin_medium_screen = 0x7f0703ef;
        public static final int coui_navigation_rail_item_text_size = 0x7f0704e8;
        public static final int coui_floating_toolbar_item_circle_radius = 0x7f0703f1;
        public static final int coui_tool_navigation_item_height = 0x7f0706cb;
        public static final int coui_navigation_popup_item_used_space = 0x7f0704e4;
        public static final int coui_navigation_tip_text_size = 0x7f0704ee;
        public static final int coui_navigation_normal_icon_size = 0x7f0704e0;
        public static final int coui_floating_toolbar_item_view_space = 0x7f0703fb;
        public static final int coui_navigation_popup_text_size = 0x7f0704e6;
        public static final int coui_floating_toolbar_mask_view_icon_radius = 0x7f0703fc;
        public static final int coui_navigation_popup_horizontal_margin = 0x7f0704e2;
        public static final int coui_floating_toolbar_red_dot_offset = 0x7f070400;
        public static final int coui_floating_toolbar_group_margin_large_screen = 0x7f0703ee;
        public static final int coui_floating_toolbar_item_text_padding_vertical = 0x7f0703fa;
        public static final int coui_floating_toolbar_item_min_height = 0x7f0703f5;
        public static final int coui_navigation_enlarge_default_margin = 0x7f0704d0;
        public static final int coui_navigation_item_padding = 0x7f0704dd;
        public static final int coui_navigation_item_small_text_size = 0x7f0704de;

        private dimen() {
        }
    }

    public static final class id {
        public static final int popup_item_imageView = 0x7f090462;
        public static final int coui_floating_toolbar_fl_root = 0x7f090189;
        public static final int tips = 0x7f0905ec;
        public static final int tab = 0x7f0905b0;
        public static final int normalLable = 0x7f090410;
        public static final int red_dot = 0x7f0904ad;
        public static final int tool = 0x7f0905f8;
        public static final int popup_item_textView = 0x7f090463;
        public static final int icon = 0x7f0902b1;
        public static final int fl_root = 0x7f090276;
        public static final int enlarge = 0x7f090234;
        public static final int rl_content = 0x7f0904d2;
        public static final int circle = 0x7f090121;
        public static final int verticalType = 0x7f0906ba;
        public static final int floating_toolbar_group_more = 0x7f09027e;
        public static final int oval = 0x7f090438;
        public static final int defaultType = 0x7f0901d0;
        public static final int floating_tool_bar_item_text_view = 0x7f09027d;
        public static final int floating_tool_bar_item_icon_view = 0x7f09027c;
        private id() {
        }
    }

    public static final class drawable {
        public static final int coui_navigation_item_icon = 0x7f0803d4;
        public static final int coui_bottom_tool_navigation_item_bg_dark = 0x7f080354;
        public static final int coui_navigation_popup_bg = 0x7f0803d5;
        public static final int coui_popup_list_center_pressed = 0x7f0803ee;
        public static final int coui_tab_navigation_view_bg = 0x7f08042c;
        public static final int coui_popup_list_center_selector = 0x7f0803ef;
        public static final int coui_bottom_tool_navigation_item_bg = 0x7f080353;
        public static final int coui_floating_toolbar_more = 0x7f0803a3;
        public static final int coui_popup_list_top_pressed = 0x7f0803f2;
        public static final int coui_popup_list_bottom_normal = 0x7f0803ea;
        public static final int coui_popup_list_center_normal = 0x7f0803ed;
        public static final int coui_popup_list_top_selector = 0x7f0803f3;
        public static final int coui_tab_navigation_view_bg_dark = 0x7f08042d;
        public static final int coui_popup_list_bottom_pressed = 0x7f0803eb;
        public static final int coui_popup_list_top_normal = 0x7f0803f1;
        public static final int coui_popup_list_bottom_selector = 0x7f0803ec;
        private drawable() {
        }
    }

    public static final class color {
        public static final int coui_navigation_tool_color_normal = 0x7f060868;
        public static final int coui_navigation_tool_color_disabled_dark = 0x7f060867;
        public static final int coui_navigation_item_icon_color = 0x7f060864;
        public static final int coui_navigation_enlarge_item_color = 0x7f060863;
        public static final int coui_navigation_default_bg = 0x7f060860;
        public static final int coui_tool_navigation_item_bg_color_dark = 0x7f06090d;
        public static final int coui_navigation_divider_color = 0x7f060861;
        public static final int coui_floating_toolbar_menu_background_color0 = 0x7f06082b;
        public static final int coui_navigation_enlarge_default_bg = 0x7f060862;
        public static final int coui_navigation_tool_color_disabled = 0x7f060866;
        public static final int coui_floating_toolbar_button_text_color = 0x7f06082a;
        public static final int coui_floating_toolbar_menu_background_color1 = 0x7f06082c;
        public static final int coui_navigation_tab_color = 0x7f060865;
        public static final int coui_bottom_tool_navigation_item_selector = 0x7f0605f2;
        public static final int coui_floating_toolbar_menu_inner_shadow_color0 = 0x7f06082d;
        public static final int coui_navigation_tool_color_normal_dark = 0x7f060869;
        public static final int coui_floating_toolbar_menu_inner_shadow_color1 = 0x7f06082e;
        private color() {
        }
    }
    public static final class layout {

        public static final int coui_navigation_item_default_layout = 0x7f0c00c7;
        public static final int coui_floating_toolbar_item = 0x7f0c00b7;
        public static final int coui_navigation_popup_item = 0x7f0c00c9;
        public static final int coui_navigation_item_layout = 0x7f0c00c8;

        private layout() {
        }

    }
}
