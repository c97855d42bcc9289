package tj.pclab24.app;

public final class R {

    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int splash_background = 0x7f04000d;
        public static int splash_mark = 0x7f04000e;
        public static int ic_launcher_foreground = 0x7f040000;

        private drawable() {
        }
    }

    public static final class color {
        public static int pclab_amber = 0x7f020006;
        public static int pclab_coal = 0x7f020007;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f090000;
        public static int no_browser = 0x7f090006;
        public static int asset_statements = 0x7f090001;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_PcLab24 = 0x7f0a0005;
        public static int Theme_PcLab24_Launch = 0x7f0a0006;

        private style() {
        }
    }
}
