// Stand-in for the device framework's OplusAppExitInfo (OPLUS/OPPO/ColorOS framework, served by no registry): a record the framework hands its observers; the host sends none.
package com.oplus.app;

public class OplusAppExitInfo {
}
