/*
 * Resolves an extension via HwExtensionUtils.createObj and falls back to this base class when none
 * is created. The base treats task sync as always enabled.
 */
package com.huawei.emailmdm;

import com.huawei.extension.HwExtensionUtils;

public class HwExchangeAccountEx {
    public static HwExchangeAccountEx getInstance() {
        HwExchangeAccountEx result = (HwExchangeAccountEx) HwExtensionUtils.createObj(HwExchangeAccountEx.class);
        if (result == null) {
            return new HwExchangeAccountEx();
        }
        return result;
    }

    public boolean isSyncTasks(String syncTasks) {
        return true;
    }
}
