package com.coloros.speechassist.widget;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int language_array = 2130903101;

        private array() {
        }
    }

    public static final class attr {
        public static final int colorBreenoLoadingFooterBlur = 2130968940;
        public static final int colorBreenoLoadingHeaderBlur = 2130968941;
        public static final int colorBreenoLoadingHeight = 2130968942;
        public static final int colorBreenoLoadingRingRadius = 2130968943;
        public static final int colorBreenoLoadingStrokeWidth = 2130968944;
        public static final int colorBreenoLoadingWidth = 2130968945;
        public static final int wave_amplitude = 2130970989;
        public static final int wave_length = 2130970990;
        public static final int wave_max_accelerated_speed = 2130970991;
        public static final int wave_min_accelerated_speed = 2130970992;
        public static final int wave_period = 2130970993;
        public static final int wave_vertical_restorespeed = 2130970994;
        public static final int wave_vertical_speed = 2130970995;

        private attr() {
        }
    }

    public static final class color {
        public static final int preload_breeno_shader_color_bottom_round_1 = 2131102764;
        public static final int preload_breeno_shader_color_bottom_round_2 = 2131102765;
        public static final int preload_breeno_shader_color_bottom_round_3 = 2131102766;
        public static final int preload_breeno_shader_color_top_round_1 = 2131102767;
        public static final int preload_breeno_shader_color_top_round_2 = 2131102768;
        public static final int preload_breeno_shader_color_top_round_3 = 2131102769;

        private color() {
        }
    }

    public static final class dimen {
        public static final int animated_svg_view_width = 2131165304;
        public static final int breeno_loading_view_margin_bottom = 2131165352;
        public static final int breeno_loading_view_ring_radius = 2131165353;
        public static final int breeno_loading_view_ring_radius_small = 2131165354;
        public static final int breeno_loading_view_stroke_width = 2131165355;
        public static final int breeno_loading_view_stroke_width_small = 2131165356;
        public static final int breeno_loading_view_width_height = 2131165357;
        public static final int breeno_loading_view_width_height_small = 2131165358;
        public static final int main_half_button_margin_bottom = 2131167692;
        public static final int main_half_close_button_margin_bottom = 2131167693;
        public static final int main_half_listen_layout_height = 2131167694;
        public static final int main_half_microphone_height = 2131167695;
        public static final int main_half_scroll_view_margin_bottom = 2131167696;
        public static final int main_half_spinner_margin_top = 2131167697;
        public static final int main_navigation_height = 2131167698;
        public static final int recognize_animation_view_size = 2131168063;
        public static final int recognize_animation_view_width = 2131168064;
        public static final int voicewave_amplitude = 2131168441;
        public static final int voicewave_length = 2131168442;
        public static final int voicewave_max_strokewidth = 2131168443;
        public static final int voicewave_min_strokewidth = 2131168444;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int main_button_selector = 2131232111;
        public static final int mic_entrance_center_circle = 2131232128;
        public static final int mic_entrance_inner_circle = 2131232129;
        public static final int mic_entrance_outer_circle = 2131232130;
        public static final int mic_recognize_gradual_change = 2131232131;
        public static final int mic_recognize_inner_mask = 2131232132;
        public static final int mic_recognize_mask = 2131232133;
        public static final int mic_record_center_circle = 2131232134;
        public static final int mic_record_inner_circle = 2131232135;
        public static final int mic_record_outer_circle = 2131232136;
        public static final int preload_footer_blur_small = 2131232197;
        public static final int preload_header_blur_small = 2131232198;
        public static final int voice_commands_bg = 2131232250;
        public static final int voice_commands_icon_normal = 2131232251;
        public static final int voice_commands_icon_press = 2131232252;
        public static final int voice_commands_loading = 2131232253;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btn = 2131296468;
        public static final int circle_view = 2131296547;
        public static final int entrance_center_circle_view = 2131296824;
        public static final int entrance_inner_circle_view = 2131296825;
        public static final int entrance_outer_circle_view = 2131296826;
        public static final int main_scroll_layout = 2131297142;
        public static final int recognize_center_mask_view = 2131297441;
        public static final int recognize_gradual_change_view = 2131297442;
        public static final int recognize_inner_mask_view = 2131297443;
        public static final int record_center_circle_view = 2131297445;
        public static final int record_inner_circle_view = 2131297446;
        public static final int record_outer_circle_view = 2131297447;
        public static final int record_radar_view = 2131297448;
        public static final int root_view = 2131297507;
        public static final int voice_status_tv = 2131297994;

        private id() {
        }
    }

    public static final class layout {
        public static final int main_layout = 2131493254;
        public static final int main_listen_layout = 2131493255;
        public static final int microphone_animation_view = 2131493272;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131951834;
        public static final int close = 2131951986;
        public static final int language_error = 2131952632;
        public static final int recognizing = 2131953260;
        public static final int service_error = 2131953387;
        public static final int speech_button_talk = 2131953485;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2132017208;
        public static final int AppTheme = 2132017213;
        public static final int ColorBreenoLoadingStyleSmall = 2132017815;
        public static final int activity_transparent_style = 2132019147;
        public static final int no_animation_style = 2132019194;
        public static final int spinner_style = 2132019201;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ColorBreenoLoading_colorBreenoLoadingFooterBlur = 0;
        public static final int ColorBreenoLoading_colorBreenoLoadingHeaderBlur = 1;
        public static final int ColorBreenoLoading_colorBreenoLoadingHeight = 2;
        public static final int ColorBreenoLoading_colorBreenoLoadingRingRadius = 3;
        public static final int ColorBreenoLoading_colorBreenoLoadingStrokeWidth = 4;
        public static final int ColorBreenoLoading_colorBreenoLoadingWidth = 5;
        public static final int[] ColorBreenoLoading = {2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945};
        public static final int VociceWave_wave_amplitude = 0;
        public static final int VociceWave_wave_length = 1;
        public static final int VociceWave_wave_max_accelerated_speed = 2;
        public static final int VociceWave_wave_min_accelerated_speed = 3;
        public static final int VociceWave_wave_period = 4;
        public static final int VociceWave_wave_vertical_restorespeed = 5;
        public static final int VociceWave_wave_vertical_speed = 6;
        public static final int[] VociceWave = {2130970989, 2130970990, 2130970991, 2130970992, 2130970993, 2130970994, 2130970995};

        private styleable() {
        }
    }
}
