// Stand-in for the device framework's ColorDirectFindResult (OPLUS/ColorOS framework, served by no registry): what a direct (screen
// content) search found; the host's framework finds nothing.
package com.color.direct;

public class ColorDirectFindResult {
}
