package com.android.volley;

public final class R {
    private R() {}

    public static final class color {
        public static final int photo_crop_dim_color = 2131034338;
        public static final int photo_crop_highlight_color = 2131034339;
        public static final int solid_black = 2131034378;

        private color() {}
    }

    public static final class dimen {
        public static final int photo_crop_stroke_width = 2131099953;
        public static final int photo_crop_width = 2131099954;
        public static final int photo_preview_size = 2131099955;

        private dimen() {}
    }

    public static final class string {
        public static final int auth_failed = 2131755042;
        public static final int generic_error = 2131755139;
        public static final int generic_server_down = 2131755140;
        public static final int generic_server_timeout = 2131755141;
        public static final int no_internet = 2131755185;
        public static final int no_network_connection = 2131755186;
        public static final int parsing_failed = 2131755197;

        private string() {}
    }
}
