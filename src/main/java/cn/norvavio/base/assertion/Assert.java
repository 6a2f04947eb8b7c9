package cn.norvavio.base.assertion;

import cn.norvavio.base.Config;
import cn.norvavio.base.utils.KSLog;

/**
 * The PDF core's checks. A failed check throws {@link AssertionFailedError} in a debug build; in a release build
 * (Config.DEBUG off) it is only logged, and the caller's own fallback runs.
 */
public final class Assert {
    private Assert() {
    }

    public static void assertTrue(boolean condition) {
        assertTrue(null, condition);
    }

    public static void assertTrue(String message, boolean condition) {
        if (!condition) {
            fail(message);
        }
    }

    public static void check(boolean condition) {
        assertTrue(null, condition);
    }

    public static void assertNotNull(Object object) {
        assertNotNull(null, object);
    }

    public static void assertNotNull(String message, Object object) {
        assertTrue(message, object != null);
    }

    public static void assertEquals(Object expected, Object actual) {
        if (expected == null ? actual != null : !expected.equals(actual)) {
            fail("expected:<" + expected + "> but was:<" + actual + ">");
        }
    }

    public static void fail() {
        fail(null);
    }

    public static void fail(String message) {
        if (!Config.DEBUG) {
            KSLog.w("Assert", "check failed: " + message);
            return;
        }
        throw message == null ? new AssertionFailedError() : new AssertionFailedError(message);
    }
}
