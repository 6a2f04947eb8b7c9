/*
 * Extension point for account settings. getInstance asks HwExtensionUtils.createObj for an
 * instance, which may be a subclass such as HwAccountSettingsFragmentExImpl, and falls back to
 * this base class. In the base class the S/MIME and task preference methods add nothing and return
 * false or null. The static helpers manage task sync: clearing an account's flag in the
 * "isSupportTask" preferences, checking whether the tasks authority is syncable, and deciding from
 * the service map whether resources should be updated with tasks.
 */
package com.android.email.activity.setup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;

import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.extension.HwExtensionUtils;

import java.util.Map;

public class HwAccountSettingsFragmentEx {
    public static HwAccountSettingsFragmentEx getInstance() {
        HwAccountSettingsFragmentEx settings = (HwAccountSettingsFragmentEx)
                HwExtensionUtils.createObj(HwAccountSettingsFragmentEx.class);
        return (settings != null) ? settings : new HwAccountSettingsFragmentEx();
    }

    public void addSmimeSettingsPreference(Context context, PreferenceCategory category,
                                           Account account,
                                           Preference.OnPreferenceClickListener clickListener) {

    }

    public boolean onPreferenceClick(Context context, Account account) {
        return false;
    }

    public static void deleteTaskSyncSign(long accountId, Context context) {
        // Does nothing while the task feature is disabled.
        if (!HwUtility.isEnableTask()) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(
                "isSupportTask", Context.MODE_PRIVATE);

        // Flags are keyed by the account id as a string; a key is removed only when its value is
        // true, and commit writes before returning.
        if (null != prefs && prefs.getBoolean(String.valueOf(accountId), false)) {
            prefs.edit().remove(String.valueOf(accountId)).commit();
        }
    }

    public static boolean isAccSupportTask(android.accounts.Account account) {
        // getIsSyncable gives a positive value for syncable, 0 for not syncable and a negative
        // value for unknown, so unknown counts as supporting tasks here.
        int result = ContentResolver.getIsSyncable(account, "com.android.providers.calendar.tasks");
        return (0 != result);
    }

    public SwitchPreference addTaskSettingsPreference(Context context, PreferenceCategory category,
                                                      boolean isExchange, android.accounts.Account account) {
        return null;
    }

    public static boolean shouldUpdateResourceWithTask(
            Map<String, EmailServiceUtils.EmailServiceInfo> serviceMap) {
        EmailServiceUtils.EmailServiceInfo easInfo = serviceMap.get("eas");
        // True when there is no "eas" service entry or when that service does not sync tasks.
        return easInfo == null || !easInfo.syncTask;
    }
}
