/*
 * Resolves the login-record extension through HwExtensionUtils, falling back to this base. Its
 * task-sync answer is always false.
 */
package com.huawei.emailmdm;

import com.huawei.extension.HwExtensionUtils;

public class HwLoginRecordEx {
    public static HwLoginRecordEx getInstance() {
        HwLoginRecordEx result = (HwLoginRecordEx) HwExtensionUtils.createObj(HwLoginRecordEx.class);
        if (result == null) {
            return new HwLoginRecordEx();
        }
        return result;
    }

    public boolean isSyncTasks(ExchangeAccount easAccount, boolean isEas) {
        return false;
    }
}
