package com.norvavio.mail.rom.db.domain;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DomainListDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DomainList> domainList);

    /**
     * Substring match, since the input is wrapped in % on both sides. Returns at most top rows.
     */
    @Query("select * from domain_list where domain like '%' || :domain || '%' limit :top")
    List<DomainList> queryList(String domain, int top);

    /** The domains that match the pattern (the caller's "qq%" for a prefix), at most top of them. */
    @Query("select domain from domain_list where domain like :pattern limit :top")
    List<String> getDomainsLike(String pattern, int top);

    @Query("select count(*) from domain_list")
    int count();

    /**
     * Same substring match with no limit. The caller owns the returned Cursor and must close it.
     */
    @Query("select * from domain_list where domain like '%' || :query || '%'")
    Cursor queryCursor(String query);
}
