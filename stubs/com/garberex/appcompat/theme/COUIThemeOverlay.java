// Stand-in for COUI's COUIThemeOverlay (vendor UI library, served by no registry): the host has no theme overlays
// (user-chosen accent colours), so the context keeps its own theme.
package com.garberex.appcompat.theme;

import android.content.Context;

public class COUIThemeOverlay {
    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    public void applyThemeOverlays(Context context) {
    }
}
