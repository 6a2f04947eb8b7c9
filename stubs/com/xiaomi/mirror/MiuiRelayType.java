package com.xiaomi.mirror;

/** Stand-in (see MiuiRelaySdk): the kinds of relayed data. */
public final class MiuiRelayType {

    private MiuiRelayType() {
    }

    public static final class DataType {
        /** An intent of the app, opened on the other device. */
        public static final int APP_INTENT = 1;

        private DataType() {
        }
    }
}
