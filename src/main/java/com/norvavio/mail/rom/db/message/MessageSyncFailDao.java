package com.norvavio.mail.rom.db.message;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * The messages whose sync failed, counted by account and server id.
 */
@Dao
public interface MessageSyncFailDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(MessageSyncFail... fails);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MessageSyncFail fail);

    @Update
    void update(MessageSyncFail fail);

    @Query("DELETE FROM MessageSyncFail WHERE accountKey = :accountKey")
    void deleteAll(long accountKey);

    @Query("DELETE FROM MessageSyncFail WHERE accountKey = :accountKey and serverId = :serverId")
    void delete(long accountKey, String serverId);

    /**
     * The server ids of the account's messages that failed at least count times.
     */
    @Query("SELECT serverId FROM MessageSyncFail WHERE accountKey = :accountKey and count >= :count")
    List<String> loadByAccountKey(long accountKey, int count);

    /**
     * Returns null when the message has not failed yet.
     */
    @Query("SELECT * FROM MessageSyncFail WHERE accountKey = :accountKey and serverId = :serverId")
    MessageSyncFail load(long accountKey, String serverId);
}
