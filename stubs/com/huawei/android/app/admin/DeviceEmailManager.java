// Stand-in for the Huawei framework's DeviceEmailManager (the device administrator's e-mail policies, served by no
// registry): this host has no device administrator, so no policy restricts accounts.
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.ArrayList;

public class DeviceEmailManager {
    public boolean isAccountDeletionDisabled(ComponentName admin, String account) {
        return false;
    }

    public boolean isAccountAdditionDisabled(ComponentName admin, String account) {
        return false;
    }

    public boolean isAccountAdditionDisabled(ComponentName admin) {
        return false;
    }

    public ArrayList<String> getAccountsWhiteListDisablingAddition(ComponentName admin) {
        return new ArrayList<>();
    }

    public boolean isPop3ImapDisabled(ComponentName admin) {
        return false;
    }
}
