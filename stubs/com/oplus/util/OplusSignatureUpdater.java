// Stand-in for the device framework's OplusSignatureUpdater (OPLUS/ColorOS framework, served by no registry): a subclass names the
// signatures it trusts; the host asks for none.
package com.oplus.util;

import java.util.List;

public abstract class OplusSignatureUpdater {
    protected List<String> getSignatures() {
        return null;
    }
}
