// Stand-in for a boolean setting of the Amazon device's DCP settings service (served by no registry): a host without
// that service, so the setting reads its default value.
package com.amazon.dcp.settings;

public class SettingBoolean {
    private final boolean defaultValue;

    public SettingBoolean(String key, boolean defaultValue) {
        this(null, key, defaultValue);
    }

    public SettingBoolean(SettingsNamespace namespace, String key, boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getValue() {
        return defaultValue;
    }
}
