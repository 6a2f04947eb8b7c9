// Stand-in for Flyme's com.meizu.common.renderer.effect.GLRenderer (Meizu's GL effect renderer, served by no
// registry; a renderer is not rebuilt): its set-up call, which has nothing to prepare here.
package com.meizu.common.renderer.effect;

import android.content.Context;

public final class GLRenderer {
    private static boolean sInitialized;

    private GLRenderer() {
    }

    public static void initialize(Context context) {
        sInitialized = true;
    }
}
