// Stand-in for the Amazon PIM platform's no-network dialog API (served by no registry).
package com.amazon.pim.platform.api;

public interface NoNetworkDialogInterface {

    /** The screen that shows the dialog: a dismissal while it is being destroyed does not close it again. */
    interface Callback {
        boolean isDestroying();
    }
}
