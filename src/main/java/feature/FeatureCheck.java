package feature;

/**
 * The WPS application's switch for its sender matching (the blocked-contact lists that the SDK's
 * sync asks about). This program has no such screen to fill the lists, so the feature is off.
 */
public class FeatureCheck {

    public static boolean isEnabled() {
        return false;
    }

    /** The reading screen's spam check: no spam model ships with this program, so it is off. */
    public static boolean isSpamSupported() {
        return false;
    }
}
