// Stand-in for the Flyme launcher-menu SDK (com.meizu.flyme.launchermenu, served by no registry): the SDK's entry class, whose class
// object the menu interface locks while it creates its single instance.
package com.meizu.flyme.launchermenu;

public class LauncherMenu {
}
