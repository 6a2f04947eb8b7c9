package miui.os;

/**
 * Stand-in for MIUI's build information (the MIUI framework is not on this host). The platform's Build fields
 * are inherited; this host is no MIUI build, so each MIUI build flag answers false.
 */
public class Build extends android.os.Build {
    public static final boolean IS_ALPHA_BUILD = false;
    public static final boolean IS_DEVELOPMENT_VERSION = false;
    public static final boolean IS_STABLE_VERSION = false;
    public static final boolean IS_INTERNATIONAL_BUILD = false;
    public static final boolean IS_GLOBAL_BUILD = false;
    public static final boolean IS_TABLET = false;
}
