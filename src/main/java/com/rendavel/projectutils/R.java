package com.rendavel.projectutils;

public final class R {
    public static final class attr {
        public static final int viewAspectRatio=0x7f010003;
        public static final int overlayImage=0x7f01000f;
        public static final int backgroundImage=0x7f01000e;
        public static final int roundWithOverlayColor=0x7f010017;
        public static final int placeholderImageScaleType=0x7f010005;
        public static final int progressBarImageScaleType=0x7f01000b;
        public static final int retryImage=0x7f010006;
        public static final int roundingBorderWidth=0x7f010018;
        public static final int failureImage=0x7f010008;
        public static final int roundingBorderColor=0x7f010019;
        public static final int roundedCornerRadius=0x7f010012;
        public static final int pressedStateOverlayImage=0x7f010010;
        public static final int actualImageScaleType=0x7f01000d;
        public static final int placeholderImage=0x7f010004;
        public static final int roundBottomLeft=0x7f010016;
        public static final int progressBarImage=0x7f01000a;
        public static final int roundAsCircle=0x7f010011;
        public static final int retryImageScaleType=0x7f010007;
        public static final int progressBarAutoRotateInterval=0x7f01000c;
        public static final int roundTopRight=0x7f010014;
        public static final int roundTopLeft=0x7f010013;
        public static final int fadeDuration=0x7f010002;
        public static final int failureImageScaleType=0x7f010009;
        public static final int roundBottomRight=0x7f010015;
    }
    public static final class string {
        public static final int app_name = 0x7f080024;

        public static final int xlistview_header_hint_normal=0x7f0800ad;
        public static final int xlistview_header_hint_ready=0x7f0800ae;
        public static final int xlistview_header_hint_loading=0x7f0800ac;
        public static final int xlistview_header_last_time=0x7f0800af;
        public static final int xlistview_footer_hint_ready=0x7f0800ab;
        public static final int xlistview_footer_hint_normal=0x7f0800aa;

        /**
         * 异常提示
         */
        public static final int application_crash_alter_text = 0x7f080025;

    }
    public static final class mipmap {
        public static final int xlistview_arrow = 0x7f03004e;
    }
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f0a0000;
		public static final int activity_vertical_margin = 0x7f0a0001;
	}
    public static final class style {
        public static final int AppTheme=0x7f0c0000;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a GenericDraweeView.
         */
        public static final int[] GenericDraweeView={
                    0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
                    0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 
                    0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 
                    0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 
                    0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 
                    0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019
                    };
        // 以下为各属性在 GenericDraweeView 数组中的下标
        public static final int GenericDraweeView_actualImageScaleType = 11;
        public static final int GenericDraweeView_backgroundImage = 12;
        public static final int GenericDraweeView_fadeDuration = 0;
        public static final int GenericDraweeView_failureImage = 6;
        public static final int GenericDraweeView_failureImageScaleType = 7;
        public static final int GenericDraweeView_overlayImage = 13;
        public static final int GenericDraweeView_placeholderImage = 2;
        public static final int GenericDraweeView_placeholderImageScaleType = 3;
        public static final int GenericDraweeView_pressedStateOverlayImage = 14;
        public static final int GenericDraweeView_progressBarAutoRotateInterval = 10;
        public static final int GenericDraweeView_progressBarImage = 8;
        public static final int GenericDraweeView_progressBarImageScaleType = 9;
        public static final int GenericDraweeView_retryImage = 4;
        public static final int GenericDraweeView_retryImageScaleType = 5;
        public static final int GenericDraweeView_roundAsCircle = 15;
        public static final int GenericDraweeView_roundBottomLeft = 20;
        public static final int GenericDraweeView_roundBottomRight = 19;
        public static final int GenericDraweeView_roundTopLeft = 17;
        public static final int GenericDraweeView_roundTopRight = 18;
        public static final int GenericDraweeView_roundWithOverlayColor = 21;
        public static final int GenericDraweeView_roundedCornerRadius = 16;
        public static final int GenericDraweeView_roundingBorderColor = 23;
        public static final int GenericDraweeView_roundingBorderWidth = 22;
        public static final int GenericDraweeView_viewAspectRatio = 1;
    };
}
