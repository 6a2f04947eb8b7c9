// Stand-in for the Samsung framework's pen hover icon member of the platform's PointerIcon (PointerIcon.setHoveringSpenIcon,
// device framework, served by no registry): this host shows no pen hover icons, so there is nothing to set.
package com.samsung.android.view;

public final class PointerIcon {
    private PointerIcon() {
    }

    /** Sets the pen's hover icon (an icon number; -1 the default style). */
    public static void setHoveringSpenIcon(int icon, int style) throws android.os.RemoteException {
    }
}
