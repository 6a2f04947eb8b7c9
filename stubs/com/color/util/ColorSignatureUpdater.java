// Stand-in for the device framework's ColorSignatureUpdater (OPLUS/ColorOS framework, served by no registry): a subclass names the
// signatures it trusts; the host asks for none.
package com.color.util;

import java.util.List;

public abstract class ColorSignatureUpdater {
    protected List<String> getSignatures() {
        return null;
    }
}
