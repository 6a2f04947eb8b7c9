/*
 * Reads device settings through the SettingsCache library, keeping one replaceable shared instance
 * whose four boolean settings each default to false when unset. Tests can swap the instance with
 * setInstance. The boolean getters read fields of that shared instance rather than of the object
 * they are called on, so a substitute takes effect for every caller.
 */
package com.amazon.pim.utils;

import android.content.Context;

import com.amazon.dcp.settings.SettingBoolean;
import com.amazon.dcp.settings.SettingString;
import com.amazon.dcp.settings.SettingsCache;
import com.amazon.dcp.settings.SettingsNamespace;
import com.google.common.annotations.VisibleForTesting;

/**
 * Utility class to retrieve Settings from dcp cache.
 */
public class SettingsCacheHelper {
    /**
     * Created eagerly when the class loads, so getInstance never returns null unless setInstance
     * is passed null.
     */
    private static SettingsCacheHelper sInstance = new SettingsCacheHelper();

    public SettingsCacheHelper() {
    }

    private static final String ADD_DEFAULT_ACCOUNT_SIGNATURE_SETTING = "add_email_default_signature";
    // Setting to control whether or not to use PUSH over wwan network
    private static final String IMAP_PUSH_ON_WAN_SETTING = "imap_push_on_wan";
    private static final String PIM_EMAIL_CARD_ENABLED_KEY = "PIM_EMAIL_CARD_ENABLED";
    private static final String PIM_EMAIL_CARD_ENABLE_EXCHANGE_KEY = "PIM_EMAIL_CARD_ENABLE_EXCHANGE";

    private final SettingBoolean ADD_DEFAULT_ACCOUNT_SIGNATURE = new SettingBoolean(
            ADD_DEFAULT_ACCOUNT_SIGNATURE_SETTING, false);
    private final SettingBoolean IMAP_PUSH_ON_WAN = new SettingBoolean(IMAP_PUSH_ON_WAN_SETTING, false);
    /**
     * The two card settings are looked up in the DeviceGlobal namespace, unlike the two above,
     * which use the constructor without a namespace.
     */
    private final SettingBoolean PIM_CARD_ENABLED = new SettingBoolean(
            SettingsNamespace.DeviceGlobal, PIM_EMAIL_CARD_ENABLED_KEY, false);
    private final SettingBoolean PIM_CARD_ENABLE_EXCHANGE = new SettingBoolean(
            SettingsNamespace.DeviceGlobal, PIM_EMAIL_CARD_ENABLE_EXCHANGE_KEY, false);

    @VisibleForTesting
    public static void setInstance(SettingsCacheHelper settingsHelper) {
        sInstance = settingsHelper;
    }

    public static final SettingsCacheHelper getInstance() {
        return sInstance;
    }

    /**
     * SettingsCache.setContext is static, so the context set here is shared by all instances.
     */
    public void setContext(Context context) {
        SettingsCache.setContext(context);
    }

    /**
     * Builds a new SettingString on each call, so any key can be read with the caller's default
     * instead of a predeclared field.
     */
    public String getValue(String key, String deafultValue) {
        SettingString settingString = new SettingString(key, deafultValue);
        return settingString.getValue();
    }

    public boolean isEmailDefaultSignatureEnabled() {
        return sInstance.ADD_DEFAULT_ACCOUNT_SIGNATURE.getValue();
    }

    public boolean isImapPushOnWANAllowed() {
        return sInstance.IMAP_PUSH_ON_WAN.getValue();
    }

    public boolean isPimEmailCardEnabled() {
        return sInstance.PIM_CARD_ENABLED.getValue();
    }

    public boolean isPimEmailCardExchangeEnabled() {
        return sInstance.PIM_CARD_ENABLE_EXCHANGE.getValue();
    }
}
