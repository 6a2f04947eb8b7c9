/*
 * Supplies do-nothing defaults for the sync-tasks option in account setup. getInstance asks
 * HwExtensionUtils.createObj for an instance of this class and returns a plain new instance when
 * that gives null. On this base class getSyncTasksValue always reports false.
 */
package com.android.email.activity.setup;

import android.view.View;

import com.huawei.extension.HwExtensionUtils;

public class HwAccountSetupOptionsFragmentEx {
    public static HwAccountSetupOptionsFragmentEx getInstance() {
        HwAccountSetupOptionsFragmentEx instance = (HwAccountSetupOptionsFragmentEx) HwExtensionUtils.createObj(HwAccountSetupOptionsFragmentEx.class);
        if (instance == null) {
            return new HwAccountSetupOptionsFragmentEx();
        }
        return instance;
    }

    public void createSyncTaskView(View view) {
    }

    public void setSyncTask(boolean synctasks) {
    }

    public boolean getSyncTasksValue() {
        return false;
    }
}
