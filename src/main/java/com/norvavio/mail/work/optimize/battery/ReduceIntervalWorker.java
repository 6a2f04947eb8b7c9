/*
 * Inside the power-saving window, lowers sync frequency. Each account whose interval is neither -1
 * nor above 240 minutes has its email provider periodic syncs cleared and replaced by one every 4
 * hours. Accounts at -2 that use EAS also have their ping sync stopped. Outside the window the
 * worker returns at once.
 */
package com.norvavio.mail.work.optimize.battery;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.email.sdk.exchange.service.PingSyncSynchronizer;
import com.email.sdk.provider.Account2;
import com.email.sdk.service.MailServiceProxy;

import java.util.List;

public class ReduceIntervalWorker extends PowerSavingWorker {
    public ReduceIntervalWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    @NonNull
    public Result doWork() {
        int time = getInputData().getInt("time", 0);

        boolean inQuietHours = new PowerSavingTime(time).inPowerSaving();
        // 判断当前时刻是否在安静时间内，是才能进行优化
        if (!inQuietHours) {
            return Result.success();
        }

        List<Account2> allAccounts = Account2.Companion.getAllAccounts();

        // 更新所有账户的同步间隔
        for (Account2 account : allAccounts) {
            int syncInterval = account.getSyncInterval();

            if (syncInterval == -1) {
                continue;
            }

            // 超过了4 小时，就认为不进行优化了
            if (isIntervalTooLong(syncInterval)) {
                continue;
            }

            // 重新设置回 4 小时
            MailServiceProxy.AccountInfo2 accountInfo = MailServiceProxy.Companion.getAccountInfo(account.getProtocol());
            // This runs for -2 accounts too, so they get the 4-hour periodic sync before their
            // ping is stopped.
            resetToDefaultInterval(account, accountInfo);

            // 拉取模型需要终止
            if (account.getSyncInterval() == -2) {
                stopPingSync(account);
            }
        }
        return Result.success();
    }

    // 如果是推拉模型，需要终止
    private void stopPingSync(Account2 account) {
        if (account.getProtocol().equalsIgnoreCase("eas")) {
            PingSyncSynchronizer.Companion.getInstance().pushStop(account.getId());
        }
    }


}
