package com.melrera.elreno.fan360;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0c0008;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f0d0000;
        public static final int AppTheme = 0x7f0d0001;
    }
}
