// Stand-in for a string setting of the Amazon device's DCP settings service (served by no registry): a host without
// that service, so the setting reads its default value.
package com.amazon.dcp.settings;

public class SettingString {
    private final String defaultValue;

    public SettingString(String key, String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        return defaultValue;
    }
}
