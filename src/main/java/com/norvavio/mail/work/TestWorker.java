/*
 * A WorkManager job that records a sync event through Uploader on the Room database cache's
 * executor and then finishes.
 */
package com.norvavio.mail.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velberia.email.receivetime.Uploader;
import com.norvavio.mail.rom.db.RoomDatabase;

public class TestWorker extends Worker {

    public TestWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // doWork returns success at once, and the recording runs later on that executor, so its
        // outcome never reaches WorkManager.
        RoomDatabase.getInstance(getApplicationContext())
                .getCache()
                .getExecutor()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        Uploader.recordSync("worker", getApplicationContext());
                    }
                });
        return Result.success();
    }
}
