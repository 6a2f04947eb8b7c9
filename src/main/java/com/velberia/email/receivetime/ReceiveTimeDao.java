/*
 * Room access to the ReceiveTime table: inserts a row, deletes given rows or all rows, and reads
 * at most 100 rows in ascending id order.
 */
package com.velberia.email.receivetime;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ReceiveTimeDao {
    @Insert
    void insert(ReceiveTime receiveTime);

    @Delete
    void deleteUploaded(List<ReceiveTime> receiveTime);

    @Query("delete  from ReceiveTime")
    void deleteAll();

    @Query("select * from ReceiveTime order by id limit 100 ")
    List<ReceiveTime> queryAll();
}
