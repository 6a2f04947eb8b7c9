/*
 * Task sync stays on unless the task feature is enabled and a value is given; in that case only
 * "1" enables it, so "0" or "true" give false.
 */
package com.huawei.emailmdm;

import android.text.TextUtils;

import com.huawei.emailcommon.utility.HwUtility;

public class HwExchangeAccountExImpl extends HwExchangeAccountEx {
    @Override
    public boolean isSyncTasks(String syncTasks) {
        if (!HwUtility.isEnableTask() || TextUtils.isEmpty(syncTasks)) {
            return true;
        } else {
            return    "1".equals(syncTasks) ? true : false;
        }
    }
}
