/*
 * Acts as the app's full backup agent for account data. A static flag records whether an agent
 * instance is alive. During restore, files matching three path patterns are read off their stream
 * and thrown away; every other file goes to the superclass. After restore, the agent resets action
 * bar state, clears account preferences and asks the backup manager to kill the process.
 */
package com.velberia.email.backup;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.velberia.mail.utils.ActionBarUtils;

import logging.Logger2;

import java.io.FileInputStream;
import java.io.IOException;

import miui.app.backup.BackupManager;
import miui.app.backup.BackupMeta;
import miui.app.backup.FullBackupAgent;

import prefs.AccountPrefs;

/**
 * 用于邮箱账号备份的agent
 *
 * */

public class EmailBackupAgent extends FullBackupAgent {

    /**
     * Static so other code can query it through isRunning without an agent instance; set in
     * onCreate, cleared in onDestroy and again in onRestoreEnd.
     */
    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    /**
     * Reads and discards the given number of bytes from the stream.
     */
    private void discardStream(ParcelFileDescriptor data, long soFar) {
        // Reads in chunks of at most 24576 bytes until soFar bytes are consumed or the stream
        // ends, e.g. 60000 bytes takes reads of up to 24576, 24576 and 10848; a null descriptor or
        // a count of zero or less reads nothing, and an IOException is rethrown unchecked.
        try {
            if (data != null && soFar > 0) {
                FileInputStream in = new FileInputStream(data.getFileDescriptor());
                try {
                    // Make a scratch buffer — we're shedding data here.
                    byte[] buffer = new byte[24 * 1024];
                    while (soFar > 0) {
                        int nRead = in.read(buffer, 0,
                                (soFar > buffer.length) ? buffer.length : (int) soFar);
                        // End of stream before soFar reaches zero stops the loop instead of
                        // spinning on -1.
                        if (nRead < 0) {
                            break;
                        }
                        soFar -= nRead;
                    }
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    @Override
    protected void onOriginalAttachesRestore(BackupMeta info, ParcelFileDescriptor data, long dataSize,
                                             int type, String domain, String path, long mode, long mtime) {
        // A path containing any of these three substrings has its bytes consumed so the restore
        // stream stays in step, but its content is never written.
        if (path.contains("code_cache/secondary-dexes/")
                || path.contains("deviceName")
                || path.contains("add_account_to_sys_flag")
                ) {
            Logger2.info("Backup", "false path : " + path);
            // 不需要恢复的数据直接丢弃
            discardStream(data, dataSize);
            return;
        }

        super.onOriginalAttachesRestore(info, data, dataSize, type, domain, path, mode, mtime);
    }

    @Override
    protected int onRestoreEnd(BackupMeta meta) {
        Logger2.info("Backup", "onRestoreEnd ");
        Context context = getApplicationContext();
        // The superclass result is ignored; this method always reports 0.
        super.onRestoreEnd(meta);
        ActionBarUtils.reset();
        AccountPrefs.getInstance(context).clear();
        BackupManager.getBackupManager(this).setIsNeedBeKilled(true);
        running = false;
        return 0;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception propagates unwrapped; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
