package com.pelnolio.ui;

public final class R {
    public static final class id {
        public static final int all = 0x7f0c0050;
        public static final int bottom = 0x7f0c003c;
        public static final int custom_image = 0x7f0c017d;
        public static final int error_frame = 0x7f0c017e;
        public static final int error_x = 0x7f0c017f;
        public static final int left = 0x7f0c0000;
        public static final int loading = 0x7f0c017c;
        public static final int mask_left = 0x7f0c0182;
        public static final int mask_right = 0x7f0c0181;
        public static final int progress_dialog = 0x7f0c0185;
        public static final int progressWheel = 0x7f0c0186;
        public static final int right = 0x7f0c0001;
        public static final int success_frame = 0x7f0c0180;
        public static final int success_tick = 0x7f0c0183;
        public static final int swipe = 0x7f0c0286;
        public static final int warning_frame = 0x7f0c0184;
        public static final int x = 0x7f0c0049;
        public static final int y = 0x7f0c004a;
        public static final int z = 0x7f0c004b;
        public static final int title_text = 0x7f0c0187;
        public static final int content_text = 0x7f0c0188;
        public static final int cancel_button = 0x7f0c0189;
        public static final int confirm_button = 0x7f0c018a;
        public static final int card_container = 0x7f0c018f;
        public static final int button = 0x7f0c0062;
        public static final int divider = 0x7f0c01c5;
        public static final int root_layout = 0x7f0c0283;
        public static final int message_textview = 0x7f0c0284;
        public static final int progress_bar = 0x7f0c0285;
    }

    public static final class drawable {
        public static final int background_kitkat_black = 0x7f02004a;
        public static final int background_kitkat_blue = 0x7f02004b;
        public static final int background_kitkat_gray = 0x7f02004c;
        public static final int background_kitkat_green = 0x7f02004d;
        public static final int background_kitkat_orange = 0x7f02004e;
        public static final int background_kitkat_purple = 0x7f02004f;
        public static final int background_kitkat_red = 0x7f020050;
        public static final int background_kitkat_white = 0x7f020051;
        public static final int background_standard_black = 0x7f020052;
        public static final int background_standard_blue = 0x7f020053;
        public static final int background_standard_gray = 0x7f020054;
        public static final int background_standard_green = 0x7f020055;
        public static final int background_standard_orange = 0x7f020056;
        public static final int background_standard_purple = 0x7f020057;
        public static final int background_standard_red = 0x7f020058;
        public static final int background_standard_white = 0x7f020059;
        public static final int blue_button_background = 0x7f02005d;
        public static final int dialog_background = 0x7f020096;
        public static final int error_center_x = 0x7f02009a;
        public static final int error_circle = 0x7f02009b;
        public static final int gray_button_background = 0x7f0200a1;
        public static final int icon_dark_edit = 0x7f0200a8;
        public static final int icon_dark_exit = 0x7f0200a9;
        public static final int icon_dark_info = 0x7f0200aa;
        public static final int icon_dark_redo = 0x7f0200ab;
        public static final int icon_dark_refresh = 0x7f0200ac;
        public static final int icon_dark_save = 0x7f0200ad;
        public static final int icon_dark_share = 0x7f0200ae;
        public static final int icon_dark_undo = 0x7f0200af;
        public static final int icon_light_edit = 0x7f0200b2;
        public static final int icon_light_exit = 0x7f0200b3;
        public static final int icon_light_info = 0x7f0200b4;
        public static final int icon_light_redo = 0x7f0200b5;
        public static final int icon_light_refresh = 0x7f0200b6;
        public static final int icon_light_save = 0x7f0200b7;
        public static final int icon_light_share = 0x7f0200b8;
        public static final int icon_light_undo = 0x7f0200b9;
        public static final int red_button_background = 0x7f020124;
        public static final int selector_kitkat_square_undobutton = 0x7f020129;
        public static final int selector_kitkat_undobutton = 0x7f02012a;
        public static final int selector_undobutton = 0x7f02012b;
        public static final int shadow_bottom = 0x7f02012c;
        public static final int shadow_left = 0x7f02012d;
        public static final int shadow_right = 0x7f02012e;
        public static final int shape_kitkat_square_undobarfocused = 0x7f020138;
        public static final int shape_kitkat_square_undobarselected = 0x7f020139;
        public static final int shape_kitkat_undobarfocused = 0x7f02013a;
        public static final int shape_kitkat_undobarselected = 0x7f02013b;
        public static final int shape_undobarfocused = 0x7f02013c;
        public static final int shape_undobarselected = 0x7f02013d;
        public static final int success_bow = 0x7f02014c;
        public static final int success_circle = 0x7f02014d;
        public static final int warning_circle = 0x7f020200;
        public static final int warning_sigh = 0x7f020201;
    }

    public static final class layout {
        public static final int alert_dialog = 0x7f03003d;
        public static final int dummy_layout = 0x7f03005d;
        public static final int superactivitytoast_button = 0x7f0300a5;
        public static final int superactivitytoast_progresscircle = 0x7f0300a6;
        public static final int superactivitytoast_progresshorizontal = 0x7f0300a7;
        public static final int supercardtoast = 0x7f0300a8;
        public static final int supercardtoast_button = 0x7f0300a9;
        public static final int supercardtoast_progresscircle = 0x7f0300aa;
        public static final int supercardtoast_progresshorizontal = 0x7f0300ab;
        public static final int supertoast = 0x7f0300ac;
        public static final int swipeback_layout = 0x7f0300ae;
    }

    public static final class string {
        public static final int app_name = 0x7f080054;
        public static final int LOADING = 0x7f080029;
        public static final int default_progressbar = 0x7f0800a0;
        public static final int dialog_cancel = 0x7f0800a6;
        public static final int dialog_default_title = 0x7f0800a7;
        public static final int dialog_ok = 0x7f0800b6;
    }

    public static final class style {
        public static final int alert_dialog = 0x7f0901c1;
        public static final int dialog_blue_button = 0x7f0901ca;
        public static final int SwipeBackLayout = 0x7f090136;
        public static final int DefaultRootLayout = 0x7f090039;
        public static final int DefaultText = 0x7f09003a;
        public static final int SuperActivityToast_Button_TextView = 0x7f090044;
        public static final int SuperActivityToast_Button_Divider = 0x7f090042;
        public static final int SuperActivityToast_Button_Button = 0x7f090041;
        public static final int SuperActivityToast_Button_RootLayout = 0x7f090043;
        public static final int SuperActivityToast_ProgressHorizontal_ProgressBar = 0x7f090045;
        public static final int SuperActivityToast_ProgressHorizontal_RootLayout = 0x7f090046;
        public static final int SuperActivityToast_ProgressHorizontal_TextView = 0x7f090047;
        public static final int SuperActivityToast_Progress_ProgressBar = 0x7f090048;
        public static final int SuperActivityToast_Progress_TextView = 0x7f090049;
        public static final int SuperCardToast_Button_RootLayout = 0x7f09004a;
    }

    public static final class color {
        public static final int white = 0x7f0e01dd;
        public static final int black = 0x7f0e000e;
        public static final int dark_gray = 0x7f0e0048;
        public static final int light_gray = 0x7f0e006a;
        public static final int sweet_dialog_bg_color = 0x7f0e01bb;
        public static final int blue_btn_bg_color = 0x7f0e0010;
        public static final int blue_btn_bg_pressed_color = 0x7f0e0011;
        public static final int red_btn_bg_color = 0x7f0e01ac;
        public static final int red_btn_bg_pressed_color = 0x7f0e01ad;
        public static final int material_blue_grey_80 = 0x7f0e006f;
        public static final int material_blue_grey_90 = 0x7f0e0071;
        public static final int material_blue_grey_95 = 0x7f0e0073;
        public static final int material_deep_teal_20 = 0x7f0e0075;
        public static final int material_deep_teal_50 = 0x7f0e0077;
        public static final int gray_btn_bg_color = 0x7f0e005d;
        public static final int gray_btn_bg_pressed_color = 0x7f0e005e;
        public static final int float_transparent = 0x7f0e0058;
        public static final int button_text_color = 0x7f0e001e;
        public static final int error_stroke_color = 0x7f0e0055;
        public static final int success_stroke_color = 0x7f0e01ba;
        public static final int text_color = 0x7f0e01c5;
        public static final int trans_success_stroke_color = 0x7f0e01cb;
        public static final int warning_stroke_color = 0x7f0e01db;
    }

    public static final class anim {
        public static final int error_frame_in = 0x7f04000d;
        public static final int error_x_in = 0x7f04000e;
        public static final int success_mask_layout = 0x7f04001f;
        public static final int success_bow_roate = 0x7f04001e;
        public static final int modal_in = 0x7f040012;
        public static final int modal_out = 0x7f040013;
    }

    public static final class dimen {
        public static final int toast_hover = 0x7f07012d;
        public static final int buttontoast_hover = 0x7f070071;
        public static final int buttontoast_x_padding = 0x7f07002d;
        public static final int progress_circle_radius = 0x7f0700f5;
        public static final int cardtoast_margin = 0x7f070074;
        public static final int common_circle_width = 0x7f07008e;
        public static final int alert_width = 0x7f070060;
    }

    public static final class attr {
        public static final int cb_pressedRingWidth = 0x7f01005d;
        public static final int cb_color = 0x7f01005c;
        public static final int cb_src = 0x7f01005e;
        public static final int cb_pressedSrc = 0x7f01005f;
        public static final int border_color = 0x7f010061;
        public static final int border_overlay = 0x7f010062;
        public static final int border_width = 0x7f010060;
        public static final int matProg_progressIndeterminate = 0x7f01011e;
        public static final int matProg_barColor = 0x7f01011f;
        public static final int matProg_rimColor = 0x7f010120;
        public static final int matProg_rimWidth = 0x7f010121;
        public static final int matProg_spinSpeed = 0x7f010122;
        public static final int matProg_barSpinCycleTime = 0x7f010123;
        public static final int matProg_circleRadius = 0x7f010124;
        public static final int matProg_fillRadius = 0x7f010125;
        public static final int matProg_barWidth = 0x7f010126;
        public static final int matProg_linearProgress = 0x7f010127;
        public static final int fromDeg = 0x7f010148;
        public static final int toDeg = 0x7f010149;
        public static final int pivotY = 0x7f01014b;
        public static final int pivotX = 0x7f01014a;
        public static final int rollType = 0x7f010147;
        public static final int edge_size = 0x7f0101a9;
        public static final int edge_flag = 0x7f0101aa;
        public static final int shadow_left = 0x7f0101ab;
        public static final int shadow_right = 0x7f0101ac;
        public static final int shadow_bottom = 0x7f0101ad;
        public static final int SwipeBackLayoutStyle = 0x7f010000;
    }

    public static final class styleable {
        public static final int[] CircleButton = {
                R.attr.cb_color, R.attr.cb_pressedRingWidth,
                R.attr.cb_src, R.attr.cb_pressedSrc
        };
        public static final int CircleButton_cb_color = 0;
        public static final int CircleButton_cb_pressedRingWidth = 1;
        public static final int CircleButton_cb_src = 2;
        public static final int CircleButton_cb_pressedSrc = 3;
        public static final int[] CircleImageView = {
                R.attr.border_width, R.attr.border_color,
                R.attr.border_overlay
        };
        public static final int CircleImageView_border_width = 0;
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_overlay = 2;
        public static final int[] ProgressWheel = {
                R.attr.matProg_progressIndeterminate, R.attr.matProg_barColor,
                R.attr.matProg_rimColor, R.attr.matProg_rimWidth,
                R.attr.matProg_spinSpeed, R.attr.matProg_barSpinCycleTime,
                R.attr.matProg_circleRadius, R.attr.matProg_fillRadius,
                R.attr.matProg_barWidth, R.attr.matProg_linearProgress
        };
        public static final int ProgressWheel_matProg_progressIndeterminate = 0;
        public static final int ProgressWheel_matProg_barColor = 1;
        public static final int ProgressWheel_matProg_rimColor = 2;
        public static final int ProgressWheel_matProg_rimWidth = 3;
        public static final int ProgressWheel_matProg_spinSpeed = 4;
        public static final int ProgressWheel_matProg_barSpinCycleTime = 5;
        public static final int ProgressWheel_matProg_circleRadius = 6;
        public static final int ProgressWheel_matProg_fillRadius = 7;
        public static final int ProgressWheel_matProg_barWidth = 8;
        public static final int ProgressWheel_matProg_linearProgress = 9;
        public static final int[] Rotate3dAnimation = {
                R.attr.rollType, R.attr.fromDeg,
                R.attr.toDeg, R.attr.pivotX, R.attr.pivotY
        };
        public static final int Rotate3dAnimation_rollType = 0;
        public static final int Rotate3dAnimation_fromDeg = 1;
        public static final int Rotate3dAnimation_toDeg = 2;
        public static final int Rotate3dAnimation_pivotX = 3;
        public static final int Rotate3dAnimation_pivotY = 4;
        public static final int[] SwipeBackLayout = {
                R.attr.edge_size, R.attr.edge_flag,
                R.attr.shadow_left, R.attr.shadow_right,
                R.attr.shadow_bottom
        };
        public static final int SwipeBackLayout_edge_size = 0;
        public static final int SwipeBackLayout_edge_flag = 1;
        public static final int SwipeBackLayout_shadow_left = 2;
        public static final int SwipeBackLayout_shadow_right = 3;
        public static final int SwipeBackLayout_shadow_bottom = 4;
    }
}
