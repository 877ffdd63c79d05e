package cn.edu.brarador.cqutprint.opencv;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int camera_id = 2130968760;
        public static final int show_fps = 2130969532;
    }

    public static final class id {
        private id() {}

        public static final int any = 2131296371;
        public static final int back = 2131296384;
        public static final int front = 2131296835;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131820639;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] CameraBridgeViewBase = {
            2130968760, 2130969532
        };
        public static final int CameraBridgeViewBase_camera_id = 0;
        public static final int CameraBridgeViewBase_show_fps = 1;
    }
}
