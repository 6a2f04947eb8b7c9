// Stand-in for the ColorOS framework's ColorAppSwitchManager (device framework, served by no registry): the app
// switch observation service; the host sends no app switch events.
package com.color.app;

public class ColorAppSwitchManager {
    public static final int APP_SWITCH_VERSION = 1;
}
