package base;

/**
 * The WPS reading screen's feature switches (named under its truncated package as its callers import it),
 * answered as this program has them.
 */
public class FeatureFlags {
    /** A message's attachments show a download-all button (as the chat view's attachments do). */
    public static final boolean DOWNLOAD_ALL_ENABLED = true;
}
