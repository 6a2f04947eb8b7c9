/*
 * Read-only access to a folder's older settings file, named from the account and folder strings
 * via FolderPreferences.buildOldSharedPrefsName; PrefsUtils copies its values into the current
 * folder preferences, and nothing here is backed up or upgraded.
 */
package com.velberia.mail.preferences;

import android.content.Context;

import com.android.email.preferences.VersionedPrefs;
import com.android.mail.preferences.FolderPreferences;

/**
 * 文件夹设置作旧后的版本,只做数据读取服务，并不会备份
 *
 */
public class FolderOldPreferences extends VersionedPrefs{
    
    protected FolderOldPreferences(Context context, String accountUri, String folderUri) {
        super(context, FolderPreferences.buildOldSharedPrefsName(accountUri, folderUri));
    }

    @Override
    protected boolean canBackup(String key) {
        return false;
    }

    @Override
    protected void performUpgrade(int oldVersion, int newVersion) {
        // 旧版本设置只读，无需升级
        
    }
    

}
