package com.norvavio.mail.rom.db.contact;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import contactentity.BContact;

import java.util.List;

/**
 * Contacts are scoped by account_id. The "email" methods match on the name column.
 */
@Dao
public interface BContactDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BContact... contact);

    @Query("delete from contact where account_id = :accountId")
    void deleteByAccount(String accountId);

    @Query("delete from contact where account_id = :accountId and name = :targetName")
    void deleteByEmail(String accountId,String targetName);

    @Query("select * from contact where account_id = :accountId and name = :targetName")
    BContact queryByEmail(String accountId, String targetName);

    /**
     * queryStr goes to LIKE as given, so callers add any % wildcards. Rows with is_me_share come
     * first.
     */
    @Query("select distinct * from contact where account_id = :accountId and display_name like :queryStr or name like :queryStr order by is_me_share desc")
    List<BContact> queryList(String accountId, String queryStr);

    /**
     * Emits a new list whenever the contact table changes. is_me_share rows come first.
     */
    @Query("select distinct * from contact where account_id = :accountId order by is_me_share desc")
    LiveData<List<BContact>> observeByAccount(String accountId);
}
