// Stand-in for the device framework's ColorAppSwitchConfig (OPLUS/OPPO/ColorOS framework, served by no registry): a switch observation config; the host sends no app switch events.
package com.color.app;

public class ColorAppSwitchConfig {
}
