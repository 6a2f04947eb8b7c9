// Stand-in for the Samsung framework's window attributes (its android.view.WindowManager.LayoutParams with the extra
// samsungFlags, device framework, served by no registry): the platform's attributes with that field kept; this
// host's window manager reads no Samsung flags.
package com.samsung.android.view;

public final class WindowManager {
    private WindowManager() {
    }

    public static class LayoutParams extends android.view.WindowManager.LayoutParams {
        /** The Samsung window manager's own flags. */
        public int samsungFlags;

        /** A copy of the window's attributes, to give back with setAttributes. */
        public LayoutParams(android.view.WindowManager.LayoutParams source) {
            copyFrom(source);
        }
    }
}
