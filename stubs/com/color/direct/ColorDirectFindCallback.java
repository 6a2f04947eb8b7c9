// Stand-in for the ColorOS framework's ColorDirectFindCallback (device framework, served by no registry): hears what
// a direct (screen content) search found; the host's framework finds nothing.
package com.color.direct;

public abstract class ColorDirectFindCallback {
}
