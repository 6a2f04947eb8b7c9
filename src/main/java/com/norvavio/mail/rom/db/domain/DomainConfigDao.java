/*
 * Bulk-loads domain configuration rows into the config table, replacing any row that clashes,
 * counts them, and reads one domain's rows highest level first.
 */
package com.norvavio.mail.rom.db.domain;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DomainConfigDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DomainConfig> configs);

    @Query("select count(*) from config")
    int count();

    /**
     * The configurations of the domain, the highest level first.
     */
    @Query("select * from config where domain = :domain order by level desc")
    List<DomainConfig> loadByDomain(String domain);

}
