// Stand-in for the OPLUS app feature provider (device framework, served by no registry): reads a feature switch from
// the global settings; a feature nothing has switched on is off.
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;
import android.provider.Settings;

public class AppFeatureProviderUtils {
    public static boolean isFeatureSupport(ContentResolver resolver, String feature) {
        return Settings.Global.getInt(resolver, feature, 0) == 1;
    }
}
