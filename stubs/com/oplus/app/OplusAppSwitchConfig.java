// Stand-in for the device framework's OplusAppSwitchConfig (OPLUS/OPPO/ColorOS framework, served by no registry): a switch observation config; the host sends no app switch events.
package com.oplus.app;

public class OplusAppSwitchConfig {
}
