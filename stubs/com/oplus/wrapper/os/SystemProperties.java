// Stand-in for the OPLUS framework's SystemProperties wrapper (device framework, served by no registry): reads the
// platform's system properties.
package com.oplus.wrapper.os;

public class SystemProperties {
    public static String get(String key) {
        return android.os.SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }
}
