// Stand-in for the Huawei framework's SystemPropertiesEx (device framework, served by no registry): reads the
// platform's system properties.
package com.huawei.android.os;

public class SystemPropertiesEx {
    public static boolean getBoolean(String key, boolean def) {
        return android.os.SystemProperties.getBoolean(key, def);
    }
}
