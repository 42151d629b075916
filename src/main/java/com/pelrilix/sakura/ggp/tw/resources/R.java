package com.pelrilix.sakura.ggp.tw.resources;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int ic_launcher_background = 2131034239;
        public static final int ic_launcher_sub_background = 2131034240;
    }

    public static final class id {
        private id() {}

        public static final int unitySurfaceView = 2131231526;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 2131427357;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2131492866;
        public static final int ic_launcher_foreground = 2131492867;
        public static final int ic_launcher_round = 2131492868;
        public static final int ic_launcher_sub = 2131492869;
        public static final int ic_launcher_sub_foreground = 2131492870;
        public static final int ic_launcher_sub_round = 2131492871;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131689566;
        public static final int game_view_content_description = 2131689632;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 2131755014;
        public static final int BaseUnityTheme = 2131755174;
        public static final int UnityThemeSelector = 2131755305;
        public static final int UnityThemeSelector_Translucent = 2131755306;
    }
}
