package com.norvavio.mail.rom.db.cardinfo;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

/**
 * Room DAO for ConversationCardInfo. Rows are looked up and removed by message, in bulk by account.
 */
@Dao
public interface ConversationCardInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ConversationCardInfo cardInfo);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ConversationCardInfo... cardInfos);

    /**
     * Returns null when no card was stored for the message.
     */
    @Query("SELECT * FROM ConversationCardInfo WHERE messageKey = :messageKey")
    ConversationCardInfo loadByMessageKey(long messageKey);

    @Query("DELETE FROM ConversationCardInfo WHERE messageKey = :messageKey")
    void delete(long messageKey);

    @Query("DELETE FROM ConversationCardInfo WHERE accountKey = :accountKey")
    void deleteAll(long accountKey);
}
