/*
 * Schedules or cancels the daily reduced-sync window as one unique WorkManager chain, driven by
 * the battery-saving preferences. Both entry points first check the reduce-sync flag and cancel
 * the named work when it is off. Otherwise they decode the stored packed time into
 * PowerSavingTime, let PowerSavingOperations.Builder build a two-request chain and enqueue it
 * under workName. The two differ only in the policy applied to a chain already queued under that
 * name.
 */
package com.norvavio.mail.work.optimize.battery;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.velberia.mail.optimize.battery.BatterySavingPrefs;

/**
 * 调度节电时段的一次性任务
 * 当节电模式开启时，按节电开始和结束时刻排入任务
 * 当节电模式为关闭时，取消已排入的节电任务
 */
public class PowerSavingManager {
    private WorkManager workManager;
    private BatterySavingPrefs prefs;
    /**
     * Shared by enqueue and cancel; chains with different names are queued and cancelled
     * independently of each other.
     */
    private String workName;

    public PowerSavingManager(Context context) {
        workManager = WorkManager.getInstance(context.getApplicationContext());
        prefs = BatterySavingPrefs.getInstance(context.getApplicationContext());
        workName = "PowerSavingWorker";
    }

    public PowerSavingManager(Context context, BatterySavingPrefs prefs) {
        workManager = WorkManager.getInstance(context.getApplicationContext());
        this.prefs = prefs;
        workName = "PowerSavingWorker";
    }

    public PowerSavingManager(Context context, BatterySavingPrefs prefs, String workName) {
        this(context, prefs);
        this.workName = workName;
    }

    /**
     * 重新设置节电任务，替换已有的任务
     */
    public void replaceWork() {
        if (!prefs.getIsReduceSyncFrequency()) {
            cancel();
            return;
        }
        PowerSavingTime time = new PowerSavingTime(prefs.getReduceSyncTime());
        PowerSavingOperations.Builder builder = new PowerSavingOperations.Builder(workManager);
        // REPLACE cancels any unfinished chain under this name first, so a changed window takes
        // effect at once.
        builder.setPowerSavingTime(time).setUniqueWorkName(workName).setExistingWorkPolicy(ExistingWorkPolicy.REPLACE)
                .build().continuation.enqueue();
    }

    /**
     * 计算接下来的节电任务
     */
    public void calculateNextWork() {
        if (!prefs.getIsReduceSyncFrequency()) {
            cancel();
            return;
        }
        PowerSavingTime time = new PowerSavingTime(prefs.getReduceSyncTime());
        PowerSavingOperations.Builder builder = new PowerSavingOperations.Builder(workManager);
        // KEEP drops this new chain when an unfinished one with the same name is still queued,
        // leaving its timing untouched.
        builder.setPowerSavingTime(time).setUniqueWorkName(workName).setExistingWorkPolicy(ExistingWorkPolicy.KEEP)
                .build().continuation.enqueue();
    }

    public void cancel() {
        workManager.cancelUniqueWork(workName);
    }
}
