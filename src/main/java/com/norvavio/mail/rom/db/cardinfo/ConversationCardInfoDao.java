package com.norvavio.mail.rom.db.cardinfo;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cardentity.CardInfo2;

/**
 * Room DAO for conversation_card_info. Rows are looked up by id and removed in bulk by account_id.
 */
@Dao
public interface ConversationCardInfoDao {

    /**
     * REPLACE overwrites any row whose key already exists, so inserting a card again updates it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CardInfo2... contact);

    /**
     * Returns null when no row has this id.
     */
    @Query("select * from conversation_card_info where id =:targetId")
    CardInfo2 queryById(long targetId);

    @Query("delete from conversation_card_info where id=:targetId")
    void deleteById(long targetId);

    @Query("delete from conversation_card_info where account_id =:targetAccountId")
    void deleteByAccountId(long targetAccountId);
}
