package cn.norvavio.base;

/**
 * The PDF core's build switches. A release build: the debug checks and the timing logs are off.
 */
public final class Config {
    public static final boolean DEBUG = false;
    public static final boolean PERF_DEBUG = false;

    private Config() {
    }
}
