// Stand-in for the OPLUS physics engine's float helpers (a whole engine, served by no registry).
package com.oplus.physicsengine.common;

public final class MathUtils {
    private static final float EPSILON = 1.0e-6f;

    private MathUtils() {
    }

    public static float abs(float value) {
        return Math.abs(value);
    }

    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }

    public static float max(float a, float b) {
        return Math.max(a, b);
    }

    public static float min(float a, float b) {
        return Math.min(a, b);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }
}
