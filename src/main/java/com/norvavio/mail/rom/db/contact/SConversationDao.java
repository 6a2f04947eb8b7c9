package com.norvavio.mail.rom.db.contact;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import contactentity.SConversation;

/**
 * DAO for s_conversation rows keyed by id.
 */
@Dao
public interface SConversationDao {
    @Query("SELECT * FROM s_conversation WHERE id = :id")
    SConversation queryById(long id);

    /**
     * REPLACE overwrites an existing row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SConversation conversation);

    @Query("DELETE FROM s_conversation WHERE id = :id")
    void deleteById(long id);

    /**
     * Only changes a row that already exists with the same primary key. It does nothing when none
     * matches.
     */
    @Update
    void update(SConversation conversation);
}
