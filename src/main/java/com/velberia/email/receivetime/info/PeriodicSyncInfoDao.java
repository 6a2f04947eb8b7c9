/*
 * Room access to PeriodicSyncInfo rows, found by day string and account. Inserts replace a
 * conflicting row.
 */
package com.velberia.email.receivetime.info;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.velberia.email.receivetime.info.PeriodicSyncInfo;

@Dao
public interface PeriodicSyncInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(PeriodicSyncInfo... infos);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(PeriodicSyncInfo info);

    @Update
    public abstract void update(PeriodicSyncInfo info);

    /**
     * Returns null when no row matches, which recordSync uses to decide between insert and update.
     */
    @Query("SELECT * FROM PeriodicSyncInfo WHERE dayInfo = :date AND account = :uuid")
    PeriodicSyncInfo find(String date, String uuid);
}
