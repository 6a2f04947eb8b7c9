// Stand-in for the OPLUS framework's OplusViewSeamless (device framework, served by no registry): the host has no
// seamless back animation to skip.
package com.oplus.animation;

import android.app.Activity;

public class OplusViewSeamless {
    public static void skipBackAnim(Activity activity) {
    }
}
