// Stand-in for the OPLUS framework's OplusAccessControlInfo (device framework, served by no registry): the app lock
// state the framework hands its observers; the host sends none.
package com.oplus.app;

public class OplusAccessControlInfo {
}
