package com.norvavio.mail.rom.db.message;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import syncfailentity.MessageSyncFail;

import java.util.List;

/**
 * Records of messages that failed to sync, keyed by account key and message key.
 */
@Dao
public interface MessageSyncFailDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MessageSyncFail messageSyncFail);

    /**
     * REPLACE resolves constraint conflicts on update by replacing the clashing row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(MessageSyncFail messageSyncFail);

    /**
     * Returns an empty list when the account has no failures for this folder type.
     */
    @Query("select * from message_sync_fail where account_key = :accountKey and folder_type = :folderType")
    List<MessageSyncFail> queryFailed(long accountKey, int folderType);

    /**
     * Parameters run account key first, then message key. Returns null when no record matches.
     */
    @Query("select * from message_sync_fail where message_key = :messageKey and account_key = :accountKey")
    MessageSyncFail queryByIdAndKey(long accountKey, String messageKey);

    /**
     * Drops every failure record of the account.
     */
    @Query("delete from message_sync_fail where account_key = :accountKey")
    void deleteByAccountId(long accountKey);

    @Query("delete from message_sync_fail where account_key = :accountKey and message_key = :messageKey")
    void deleteByIdAndKey(long accountKey, String messageKey);
}
