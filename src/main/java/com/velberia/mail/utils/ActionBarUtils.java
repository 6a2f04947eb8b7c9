package com.velberia.mail.utils;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.content.res.Resources;

public class ActionBarUtils {

    /**
     * A large screen is one whose smallest width is a tablet's, 600 dp or more.
     */
    public static boolean isLargeScreen() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }

    /** Animations are off in the system settings (animator duration scale 0). */
    public static boolean isAnimationDisabled() {
        return !ValueAnimator.areAnimatorsEnabled();
    }
}
