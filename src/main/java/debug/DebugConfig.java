package debug;

/**
 * The PDF core's debug switches (its package as the files name it). A release build: both off.
 */
public final class DebugConfig {
    public static final boolean DEBUG = false;
    public static final boolean ENABLED = false;

    private DebugConfig() {
    }
}
