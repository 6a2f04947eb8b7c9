package feature;

/**
 * The WPS application's switch for its sender matching (the blocked-contact lists that the SDK's
 * sync asks about). This program has no such screen to fill the lists, so the feature is off.
 */
public class FeatureCheck {

    public static boolean isEnabled() {
        return false;
    }
}
