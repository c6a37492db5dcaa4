package com.sytalin.saas.icrm;

import androidx.annotation.AnimRes;
import androidx.annotation.ArrayRes;

/**
 * Every constant here is a compile-time constant, so Java inlines its value into each class that
 * reads it. After any number changes, every user must be recompiled, or it keeps the old value.
 */
public final class R2 {
    /**
     * Animation ids run from 1 to 60 with no gaps, in alphabetical order of name. Adding a name in
     * the middle shifts every later number, including those in array.
     */
    public static final class anim {
        @AnimRes
        public static final int abc_fade_in = 1;
        @AnimRes
        public static final int abc_fade_out = 2;
        @AnimRes
        public static final int abc_grow_fade_in_from_bottom = 3;
        @AnimRes
        public static final int abc_popup_enter = 4;
        @AnimRes
        public static final int abc_popup_exit = 5;
        @AnimRes
        public static final int abc_shrink_fade_out_from_bottom = 6;
        @AnimRes
        public static final int abc_slide_in_bottom = 7;
        @AnimRes
        public static final int abc_slide_in_top = 8;
        @AnimRes
        public static final int abc_slide_out_bottom = 9;
        @AnimRes
        public static final int abc_slide_out_top = 10;
        @AnimRes
        public static final int abc_tooltip_enter = 11;
        @AnimRes
        public static final int abc_tooltip_exit = 12;
        @AnimRes
        public static final int act_in_lefttoright = 13;
        @AnimRes
        public static final int act_in_righttoleft = 14;
        @AnimRes
        public static final int act_out_lefttoright = 15;
        @AnimRes
        public static final int act_out_righttoleft = 16;
        @AnimRes
        public static final int alpha_in = 17;
        @AnimRes
        public static final int approval_anim = 18;
        @AnimRes
        public static final int btn_checkbox_to_checked_box_inner_merged_animation = 19;
        @AnimRes
        public static final int btn_checkbox_to_checked_box_outer_merged_animation = 20;
        @AnimRes
        public static final int btn_checkbox_to_checked_icon_null_animation = 21;
        @AnimRes
        public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 22;
        @AnimRes
        public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 23;
        @AnimRes
        public static final int btn_checkbox_to_unchecked_icon_null_animation = 24;
        @AnimRes
        public static final int btn_radio_to_off_mtrl_dot_group_animation = 25;
        @AnimRes
        public static final int btn_radio_to_off_mtrl_ring_outer_animation = 26;
        @AnimRes
        public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 27;
        @AnimRes
        public static final int btn_radio_to_on_mtrl_dot_group_animation = 28;
        @AnimRes
        public static final int btn_radio_to_on_mtrl_ring_outer_animation = 29;
        @AnimRes
        public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 30;
        @AnimRes
        public static final int call_dialing_rotate = 31;
        @AnimRes
        public static final int fade_in = 32;
        @AnimRes
        public static final int fade_out = 33;
        @AnimRes
        public static final int fading_in = 34;
        @AnimRes
        public static final int fading_out = 35;
        @AnimRes
        public static final int fragment_fast_out_extra_slow_in = 36;
        @AnimRes
        public static final int image_pop_in = 37;
        @AnimRes
        public static final int in_righttoleft = 38;
        @AnimRes
        public static final int login_fragment_slide_in_from_right = 39;
        @AnimRes
        public static final int login_fragment_slide_out_from_bottom = 40;
        @AnimRes
        public static final int out_lefttoright = 41;
        @AnimRes
        public static final int push_bottom_in = 42;
        @AnimRes
        public static final int push_bottom_in_emp = 43;
        @AnimRes
        public static final int push_bottom_out = 44;
        @AnimRes
        public static final int push_bottom_out_emp = 45;
        @AnimRes
        public static final int push_search_in = 46;
        @AnimRes
        public static final int push_search_out = 47;
        @AnimRes
        public static final int push_top_in = 48;
        @AnimRes
        public static final int push_top_out = 49;
        @AnimRes
        public static final int scale_in = 50;
        @AnimRes
        public static final int scale_out = 51;
        @AnimRes
        public static final int slide_in_from_bottom = 52;
        @AnimRes
        public static final int slide_in_from_top = 53;
        @AnimRes
        public static final int slide_out_to_bottom = 54;
        @AnimRes
        public static final int slide_out_to_top = 55;
        @AnimRes
        public static final int top_center_scale_in = 56;
        @AnimRes
        public static final int top_center_scale_out = 57;
        @AnimRes
        public static final int top_right_scale_in = 58;
        @AnimRes
        public static final int top_right_scale_out = 59;
        /**
         * This is the last animation id. The next class continues from 61 rather than restarting,
         * so each number names exactly one entry across the whole class.
         */
        @AnimRes
        public static final int welcome_anim = 60;
    }

    /**
     * Array ids follow on from anim, from 61 up to 81. They keep the same alphabetical order, with
     * names compared case-sensitively: fileEndingApk sorts before move_user_box1_ids.
     */
    public static final class array {
        @ArrayRes
        public static final int area_code = 61;
        @ArrayRes
        public static final int area_name = 62;
        @ArrayRes
        public static final int fileEndingApk = 63;
        @ArrayRes
        public static final int fileEndingAudio = 64;
        @ArrayRes
        public static final int fileEndingExcel = 65;
        @ArrayRes
        public static final int fileEndingImage = 66;
        @ArrayRes
        public static final int fileEndingPPT = 67;
        @ArrayRes
        public static final int fileEndingPackage = 68;
        @ArrayRes
        public static final int fileEndingPdf = 69;
        @ArrayRes
        public static final int fileEndingPhotoShop = 70;
        @ArrayRes
        public static final int fileEndingText = 71;
        @ArrayRes
        public static final int fileEndingVideo = 72;
        @ArrayRes
        public static final int fileEndingWebText = 73;
        @ArrayRes
        public static final int fileEndingWord = 74;
        @ArrayRes
        public static final int move_user_box1_ids = 75;
        @ArrayRes
        public static final int move_user_box1_titles = 76;
        @ArrayRes
        public static final int operator_identify_code_sms_number = 77;
        @ArrayRes
        public static final int payments_popmenu_list = 78;
        @ArrayRes
        public static final int work_popmenu_list = 79;
        @ArrayRes
        public static final int work_report_popmenu_list = 80;
        @ArrayRes
        public static final int work_report_right_popmenu_list = 81;
    }
}
