package config;

/** The WPS build's feature switches that the reading screen reads. */
public final class FeatureConfig {
    /** The on-device spam model: not shipped with this program, so off. */
    public static boolean spamModelEnabled = false;

    private FeatureConfig() {
    }
}
