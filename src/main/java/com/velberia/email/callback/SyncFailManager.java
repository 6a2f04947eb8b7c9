/*
 * Keeps a per-message count of sync failures in a Room table, keyed by account key and server id;
 * updateSyncFail bumps the count and remove drops the row.
 */
package com.velberia.email.callback;

import android.content.Context;

import com.norvavio.mail.rom.db.RoomDatabase;
import com.norvavio.mail.rom.db.message.MessageSyncFail;
import com.norvavio.mail.rom.db.message.MessageSyncFailDao;

public class SyncFailManager {

    private Context mContext;

    public SyncFailManager(Context context){
        mContext = context;
    }

    /**
     * The first failure inserts a row with count 1, and each later call loads, increments and
     * updates it, so a third failure for the same pair leaves count 3.
     */
    public void updateSyncFail(long accountKey, String serverId){
        MessageSyncFailDao dao = RoomDatabase.getInstance(mContext).messageSyncFailDao();
        MessageSyncFail failMsg = dao.load(accountKey, serverId);
        if (failMsg == null){
            failMsg = new MessageSyncFail();
            failMsg.accountKey = accountKey;
            failMsg.serverId = serverId;
            failMsg.count = 1;
            dao.insert(failMsg);
        } else {
            failMsg.count = failMsg.count + 1;
            dao.update(failMsg);
        }
    }

    /**
     * Deletes only when a row was found, so a pair with no recorded failures is a no-op.
     */
    public void remove(long accountKey, String serverId){
        MessageSyncFailDao dao = RoomDatabase.getInstance(mContext).messageSyncFailDao();
        MessageSyncFail msg = dao.load(accountKey, serverId);
        if (msg != null){
            dao.delete(accountKey, serverId);
        }
    }
}
