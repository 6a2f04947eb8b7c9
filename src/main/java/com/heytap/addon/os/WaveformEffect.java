/*
 * Exposes haptic waveform effect ids as static ints, plus a Builder that wraps either the
 * com.oplus.os or the com.oppo.os waveform builder.
 */
package com.heytap.addon.os;

import com.heytap.addon.utils.VersionUtils;

public class WaveformEffect {
    /**
     * The fields are static but not final, so they are not compile-time constants that get inlined
     * into callers. They are filled when the class initializes.
     */
    public static int EFFECT_HEAVY_CLICK;
    public static int EFFECT_CLICK;
    public static int EFFECT_TICK;
    public static int EFFECT_LONG_PATTERN;
    public static int EFFECT_SHORT_PATTERN;
    public static int EFFECT_PATTERN_F;
    public static int EFFECT_PATTERN_G;
    public static int EFFECT_PATTERN_H;
    public static int EFFECT_PATTERN_I;
    public static int EFFECT_PATTERN_J;
    public static int EFFECT_PATTERN_K;

    static {
        // Both branches assign identical ids, so the values do not depend on
        // VersionUtils.isAtLeastR(). EFFECT_TICK is 0, the same value an unassigned int holds.
        if (VersionUtils.isAtLeastR()) {
            EFFECT_HEAVY_CLICK = 0x2;
            EFFECT_CLICK = 0x1;
            EFFECT_TICK = 0;
            EFFECT_LONG_PATTERN = 64;
            EFFECT_SHORT_PATTERN = 4;
            EFFECT_PATTERN_F = 5;
            EFFECT_PATTERN_G = 6;
            EFFECT_PATTERN_H = 7;
            EFFECT_PATTERN_I = 8;
            EFFECT_PATTERN_J = 67;
            EFFECT_PATTERN_K = 49;
        } else {
            EFFECT_HEAVY_CLICK = 0x2;
            EFFECT_CLICK = 0x1;
            EFFECT_TICK = 0;
            EFFECT_LONG_PATTERN = 64;
            EFFECT_SHORT_PATTERN = 4;
            EFFECT_PATTERN_F = 5;
            EFFECT_PATTERN_G = 6;
            EFFECT_PATTERN_H = 7;
            EFFECT_PATTERN_I = 8;
            EFFECT_PATTERN_J = 67;
            EFFECT_PATTERN_K = 49;
        }
    }

    /**
     * Exactly one of the two builders is non-null after construction. Callers must test
     * VersionUtils.isAtLeastR() the same way to pick the right one.
     */
    public static class Builder {
        public com.oplus.os.WaveformEffect.Builder oplusBuilder;
        public com.oppo.os.WaveformEffect.Builder oppoBuilder;

        public Builder() {
            if (VersionUtils.isAtLeastR()) {
                // Each Builder creates its own platform builder, so none is shared between
                // instances.
                this.oplusBuilder = new com.oplus.os.WaveformEffect.Builder();
            } else {
                this.oppoBuilder = new com.oppo.os.WaveformEffect.Builder();
            }
        }

    }
}
