/*
 * Reports the Exchange account's task-sync flag only when the task feature is enabled and the
 * record is EAS; otherwise it gives the base result, false.
 */
package com.huawei.emailmdm;

import com.huawei.emailcommon.utility.HwUtility;

public class HwLoginRecordExImpl extends HwLoginRecordEx {

    @Override
    public boolean isSyncTasks(ExchangeAccount easAccount, boolean isEas) {
        if (HwUtility.isEnableTask()) {
            if (isEas) {
                return easAccount.isSyncTasks();
            }
        }
        return super.isSyncTasks(easAccount, isEas);
    }

}
