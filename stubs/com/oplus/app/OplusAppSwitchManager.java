// Stand-in for the OPLUS framework's OplusAppSwitchManager (device framework, served by no registry): the app switch
// observation service; the host sends no app switch events.
package com.oplus.app;

public class OplusAppSwitchManager {
    public static final int APP_SWITCH_VERSION = 1;

    public interface OnAppSwitchObserver {
        void onActivityEnter(OplusAppEnterInfo info);

        void onActivityExit(OplusAppExitInfo info);

        void onAppEnter(OplusAppEnterInfo info);

        void onAppExit(OplusAppExitInfo info);
    }
}
