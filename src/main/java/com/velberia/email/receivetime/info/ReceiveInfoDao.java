/*
 * Room access to ReceiveInfo rows grouped by uuid: insert, read in batches, delete and list
 * owners.
 */
package com.velberia.email.receivetime.info;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ReceiveInfoDao {
    @Insert
    void insert(ReceiveInfo receiveInfo);

    @Delete
    void delete(List<ReceiveInfo> infos);

    @Query("DELETE FROM ReceiveInfo where uuid = :uuId")
    void delete(String uuId);

    /**
     * At most 20 rows per call, oldest id first, so callers loop to drain one uuid.
     */
    @Query("select * from ReceiveInfo where uuid = :uuId order by id limit 20 ")
    List<ReceiveInfo> queryAll(String uuId);

    /**
     * Each uuid once, whatever its row count.
     */
    @Query("select uuid from ReceiveInfo group by uuid ")
    List<String> queryUUid();
}
