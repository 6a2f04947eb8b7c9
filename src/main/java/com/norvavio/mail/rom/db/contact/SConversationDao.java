package com.norvavio.mail.rom.db.contact;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

/**
 * DAO for SConversation rows, one per message (messageKey is unique).
 */
@Dao
public interface SConversationDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertAll(SConversation... conversations);

    /**
     * A second row for the same messageKey is ignored.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(SConversation conversation);

    /**
     * Only changes a row that already exists with the same primary key. It does nothing when none
     * matches.
     */
    @Update
    void update(SConversation conversation);

    @Query("DELETE FROM SConversation WHERE messageKey = :messageKey")
    void delete(long messageKey);

    @Query("DELETE FROM SConversation WHERE accountKey = :accountKey")
    void deleteAll(long accountKey);

    @Query("SELECT * FROM SConversation WHERE messageKey = :messageKey ")
    SConversation loadByMessageKey(long messageKey);

    /** The row of a message, as the secure-conversation view model looks it up. */
    default SConversation queryById(long messageKey) {
        return loadByMessageKey(messageKey);
    }
}
