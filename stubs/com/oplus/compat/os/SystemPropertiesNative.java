// Stand-in for the OPLUS compat SDK's SystemPropertiesNative (served by no registry): reads the platform's system
// properties.
package com.oplus.compat.os;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;

public class SystemPropertiesNative {
    public static String get(String key, String def) throws UnSupportedApiVersionException {
        return android.os.SystemProperties.get(key, def);
    }
}
