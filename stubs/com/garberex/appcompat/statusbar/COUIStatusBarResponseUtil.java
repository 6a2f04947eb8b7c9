// Stand-in for COUI's COUIStatusBarResponseUtil (vendor UI library, served by no registry): the host sends no
// status-bar taps, so only the listener type is needed.
package com.garberex.appcompat.statusbar;

public class COUIStatusBarResponseUtil {
    public interface StatusBarClickListener {
        void onStatusBarClicked();
    }
}
