// Stand-in for the configuration of the WPS build's statistics SDK (see StatAgent): what its builder is given.
package com.velberia.support.stat;

import android.content.Context;

public class StatConfig {
    private Context context;
    private String channelId;
    private boolean internal;
    private CollectMode collectMode;
    private boolean debug;
    private String appKey;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final StatConfig config = new StatConfig();

        public Builder setContext(Context context) {
            config.context = context;
            return this;
        }

        public Builder setChannelId(String channelId) {
            config.channelId = channelId;
            return this;
        }

        public Builder setInternal(boolean internal) {
            config.internal = internal;
            return this;
        }

        public Builder setCollectMode(CollectMode collectMode) {
            config.collectMode = collectMode;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public StatConfig build() {
            return config;
        }
    }
}
