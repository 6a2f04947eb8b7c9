/*
 * Answers questions about the device's installed packages and accessibility services. The install
 * and enabled checks go through PackageManager, and isEnabledPkg first confirms installation
 * through isInstalledPkg. isTalkBackAvailable combines the installed accessibility service list
 * with the colon-separated enabled-services secure setting, which getEnabledServicesFromSettings
 * parses. CONTACT names the contacts package to target, and switches to a replacement package when
 * the feature flag asks for it.
 */
package com.android.email.activity.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.android.email.Log;
import com.android.email.util.EmailFeature;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageInfo {

    /**
     * Resolved once at class load, so later changes to the feature flag are not reflected.
     */
    public static final String CONTACT = EmailFeature.isContactReplacePackage() ? EmailFeature.getContactReplacePackageName() :
        "com.android.contacts";

    /**
     * One splitter instance is reused by every getEnabledServicesFromSettings call; setString
     * points it at the new input each time.
     */
    private static final TextUtils.SimpleStringSplitter sStringColonSplitter =
            new TextUtils.SimpleStringSplitter(':');

    /**
     * A NameNotFoundException from the lookup means not installed; any successful lookup means
     * installed.
     */
    public static boolean isInstalledPkg(Context context, String pkgName, String pkgClass) {
        boolean result;
        try {
            context.getPackageManager().getPackageInfo(pkgName, 16384);
            Log.v("Email", pkgName + " is installed");
            result = true;
        } catch (NameNotFoundException e) {
            Log.v("Email", pkgName + " is not installed");
            result = false;
        }
        return result;
    }

    public static boolean isEnabledPkg(Context context, String pkgName) {
        if (isInstalledPkg(context, pkgName,"")) {
            try {
                // If the package is gone after the install check, this call can throw
                // IllegalArgumentException, which is reported below as not installed.
                int setting = context.getPackageManager().getApplicationEnabledSetting(pkgName);
                // DEFAULT counts as enabled because the app then keeps the state declared in its
                // manifest.
                if (PackageManager.COMPONENT_ENABLED_STATE_ENABLED == setting ||
                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT == setting) {
                    Log.v("Email", pkgName + " is enabled");
                    return true;
                } else {
                    Log.v("Email", pkgName + " is diabled");
                    return false;
                }
            } catch (java.lang.IllegalArgumentException e) {
                Log.v("Email", pkgName + " is not installed");
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true when the global accessibility switch is on and at least one installed
     * accessibility service appears in the enabled list; this is true for any such service, not
     * TalkBack alone. Each service's state is logged.
     */
    public static boolean isTalkBackAvailable(Context c){
        boolean isVisualImpaired = false;
        AccessibilityManager mAccessibilityManager =
                AccessibilityManager.getInstance(c);
        List<AccessibilityServiceInfo> mInstalledServices = mAccessibilityManager.
                getInstalledAccessibilityServiceList();
        Set<ComponentName> mEnabledServices = getEnabledServicesFromSettings(c);

        boolean mAccessibilityEnabled = Settings.Secure.getInt(c.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1;

        for (int i = 0, count = mInstalledServices.size(); i < count; ++i) {
            AccessibilityServiceInfo info = mInstalledServices.get(i);
            ServiceInfo serviceInfo = info.getResolveInfo().serviceInfo;
            ComponentName componentName = new ComponentName(serviceInfo.packageName,
                    serviceInfo.name);
            // While the global switch is off, every service counts as off, whatever the setting
            // lists.
            boolean mServiceEnabled = mAccessibilityEnabled
                    && mEnabledServices.contains(componentName);

            if (mServiceEnabled){
                isVisualImpaired = true;
                Log.d("Eamil/PackageInfo",serviceInfo.name+" On");
            } else {
                Log.d("Eamil/PackageInfo",serviceInfo.name+" Off");
            }
        }
        return isVisualImpaired;
    }

    private static Set<ComponentName> getEnabledServicesFromSettings(Context context) {
        String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // A missing setting is treated as empty, which produces an empty set.
        if (enabledServicesSetting == null) {
            enabledServicesSetting = "";
        }
        Set<ComponentName> enabledServices = new HashSet<ComponentName>();
        TextUtils.SimpleStringSplitter colonSplitter = sStringColonSplitter;
        colonSplitter.setString(enabledServicesSetting);

        while (colonSplitter.hasNext()) {
            String componentNameString = colonSplitter.next();
            // Entries that are not a valid flattened component name give null and are skipped.
            ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
            if (enabledService != null) {
                enabledServices.add(enabledService);
            }
        }

        return enabledServices;
    }

    /**
     * Reaches the same answer as isInstalledPkg through getApplicationInfo: true unless the
     * package is not found.
     */
    public static boolean hasPackage(Context c, String pkg) {
        boolean ret = true;
        PackageManager pm = c.getPackageManager();
        try {
            pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            ret = false;
            Log.d("Eamil/PackageInfo", "Package not found : " + pkg);
        }
        return ret;
    }
}
