// Stand-in for the Flyme launcher-menu SDK (com.meizu.flyme.launchermenu, served by no registry): thrown where the launcher has no
// force-touch menu.
package com.meizu.flyme.launchermenu;

public class UnSupportForceTouchException extends Exception {
}
