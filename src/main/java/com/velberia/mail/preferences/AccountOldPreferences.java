/*
 * Read-only access to an account's older settings file, named through
 * AccountPreferences.buildSharedOldPrefsName, from which PrefsUtils copies values; every key is
 * excluded from backup and no version upgrade is performed.
 */
package com.velberia.mail.preferences;

import android.content.Context;

import com.android.email.preferences.AccountPreferences;
import com.android.email.preferences.VersionedPrefs;

/**
 * 邮箱设置作旧后的版本,只做数据读取服务，并不会备份
 *
 */
public class AccountOldPreferences extends VersionedPrefs {
    protected AccountOldPreferences(Context context, String accountName) {
        super(context, AccountPreferences.buildSharedOldPrefsName(accountName));
    }
    @Override
    protected boolean canBackup(String s) {
        return false;
    }

    @Override
    protected void performUpgrade(int oldVersion, int newVersion) {
        // 旧版本设置只读，无需升级
    }

}
