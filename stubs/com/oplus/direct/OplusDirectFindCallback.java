// Stand-in for the OPLUS framework's OplusDirectFindCallback (device framework, served by no registry): hears what a
// direct (screen content) search found; the host's framework finds nothing.
package com.oplus.direct;

public abstract class OplusDirectFindCallback {
    public void onDirectInfoFound(OplusDirectFindResult result) {
    }
}
