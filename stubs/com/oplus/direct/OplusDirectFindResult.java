// Stand-in for the device framework's OplusDirectFindResult (OPLUS/ColorOS framework, served by no registry): what a direct (screen
// content) search found; the host's framework finds nothing.
package com.oplus.direct;

public class OplusDirectFindResult {
}
