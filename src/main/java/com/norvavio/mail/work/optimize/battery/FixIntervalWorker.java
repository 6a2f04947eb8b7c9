/*
 * Outside the power-saving window, gives eligible accounts their own sync interval back. The
 * "time" input goes to PowerSavingTime; inside the window the worker does nothing. Accounts at -1
 * or above 240 minutes are skipped. At -2, EAS accounts get their ping interval set to -1. A
 * positive interval replaces the email provider's periodic syncs with one of that many minutes,
 * using the PowerSavingWorker helpers.
 */
package com.norvavio.mail.work.optimize.battery;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.email.sdk.exchange.eas.EasPing;
import com.email.sdk.provider.Account2;
import com.email.sdk.service.MailServiceProxy;

import java.util.List;

public class FixIntervalWorker extends PowerSavingWorker {

    public FixIntervalWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    @NonNull
    public Result doWork() {
        // A missing "time" input reads as 0.
        int time = getInputData().getInt("time", 0);

        boolean inQuietHours = new PowerSavingTime(time).inPowerSaving();
        // 判断当前时刻是否在安静时间内
        if (inQuietHours) {
            return Result.success();
        }

        List<Account2> allAccounts = Account2.Companion.getAllAccounts();

        // 更新所有账户的同步间隔
        for (Account2 account : allAccounts) {
            int syncInterval = account.getSyncInterval();

            // isIntervalTooLong(300) is true, so such an account keeps whatever sync it has.
            if (syncInterval == -1 || isIntervalTooLong(syncInterval)) {
                continue;
            }

            if (account.getSyncInterval() == -2) {
                // 关闭推拉模型
                disableEasPing(account);
            }

            // Zero and negative values, -2 included, get no periodic sync here.
            if (syncInterval > 0) {
                MailServiceProxy.AccountInfo2 accountInfo = MailServiceProxy.Companion.getAccountInfo(account.getProtocol());
                applyFixedInterval(account, accountInfo, syncInterval);
            }
        }
        return Result.success();
    }

    // 关闭 eas 推拉模型
    private void disableEasPing(Account2 account) {
        if (account.getProtocol().equalsIgnoreCase("eas")) {
            EasPing.Companion.updateInterval(account.getId(), -1);
        }
    }

    private void applyFixedInterval(Account2 account, MailServiceProxy.AccountInfo2 target, int minutes) {
        Account androidAccount = new Account(
                account.getEmailAddress(),
                target.getAccountType()
        );

        // Old syncs go first so only the new one remains; minutes then become seconds in long
        // arithmetic, so 30 minutes gives 1800.
        removeDefaultPeriodicSyncs(androidAccount);

        // 添加新的自定义间隔
        addPeriodicSync(androidAccount, minutes * 60000L / 1000L);
    }
}
