// Stand-in for the OPLUS framework's OplusBuild (device framework, served by no registry): the OS version of the
// host, which plays a current OPLUS OS (version code 34, framework SDK 34.0).
package com.oplus.os;

public class OplusBuild {
    public static class VERSION {
        public static final int SDK_VERSION = 34;
        public static final int SDK_SUB_VERSION = 0;
        public static final String RELEASE = "V14.0";
    }

    public static int getOplusOSVERSION() {
        return 34;
    }
}
