package app.lordetix.nonogram;

public final class R {

    private R() {}

    public static final class color {
        public static int ic_launcher_background = 0x7f050043;

        public static int lordetix_widget_bg = 0x7f050052;
        public static int lordetix_widget_cell = 0x7f050053;
        public static int lordetix_widget_fire = 0x7f050054;
        public static int lordetix_widget_fire_text = 0x7f050055;
        public static int lordetix_widget_green = 0x7f050056;
        public static int lordetix_widget_ink = 0x7f050057;
        public static int lordetix_widget_muted = 0x7f050058;
        public static int lordetix_widget_paper = 0x7f050059;
        public static int lordetix_widget_track = 0x7f05005a;

        private color() {}
    }

    public static final class dimen {
        public static int lordetix_widget_padding = 0x7f060070;
        public static int lordetix_widget_radius = 0x7f060071;

        private dimen() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f070075;
        public static int ic_launcher_foreground = 0x7f070076;

        public static int lordetix_widget_bar = 0x7f070086;
        public static int lordetix_widget_bg = 0x7f070087;
        public static int lordetix_widget_flame = 0x7f070088;
        public static int splash = 0x7f070089;

        private drawable() {}
    }

    public static final class id {
        public static int widget_bar = 0x7f0800cb;
        public static int widget_brow = 0x7f0800cc;
        public static int widget_flame = 0x7f0800cd;
        public static int widget_goal = 0x7f0800ce;
        public static int widget_picture = 0x7f0800cf;
        public static int widget_root = 0x7f0800d0;
        public static int widget_streak = 0x7f0800d1;
        public static int widget_streak_box = 0x7f0800d2;
        public static int widget_sub = 0x7f0800d3;
        public static int widget_title = 0x7f0800d4;
        public static int widget_today = 0x7f0800d5;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int lordetix_widget_medium = 0x7f0b0028;
        public static int lordetix_widget_small = 0x7f0b0029;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_foreground = 0x7f0c0001;
        public static int ic_launcher_round = 0x7f0c0002;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0e001c;
        public static int custom_url_scheme = 0x7f0e0036;
        public static int package_name = 0x7f0e0038;
        public static int title_activity_main = 0x7f0e003b;

        public static int widget_brand = 0x7f0e003c;
        public static int widget_daily = 0x7f0e003d;
        public static int widget_daily_one = 0x7f0e003e;
        public static int widget_daily_players = 0x7f0e003f;
        public static int widget_daily_solved = 0x7f0e0040;
        public static int widget_daily_title = 0x7f0e0041;
        public static int widget_goal = 0x7f0e0042;
        public static int widget_medium_description = 0x7f0e0043;
        public static int widget_medium_label = 0x7f0e0044;
        public static int widget_open = 0x7f0e0045;
        public static int widget_small_description = 0x7f0e0046;
        public static int widget_small_label = 0x7f0e0047;
        public static int widget_started = 0x7f0e0048;
        public static int widget_started_sub = 0x7f0e0049;
        public static int widget_today_no = 0x7f0e004a;
        public static int widget_today_yes = 0x7f0e004b;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f0f0005;
        public static int AppTheme_NoActionBar = 0x7f0f0006;
        public static int AppTheme_NoActionBarLaunch = 0x7f0f0007;

        private style() {}
    }

    public static final class xml {
        public static int config = 0x7f110001;
        public static int file_paths = 0x7f110002;

        public static int lordetix_widget_medium = 0x7f110004;
        public static int lordetix_widget_small = 0x7f110005;

        private xml() {}
    }
}
