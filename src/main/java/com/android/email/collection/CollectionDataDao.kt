/*
 * Room DAO that writes CollectionData rows one by one or as a list, reads rows of one type inside
 * a time window, and purges rows older than a cutoff.
 */
package com.android.email.collection

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface CollectionDataDao {
    @Insert
    fun insert(vararg data: CollectionData)
    @Insert
    fun insertList(list: List<CollectionData>)

    /**
     * 根据type和时间过滤，用于统计使用场景，返回 CollectionData 信息
     */
    @Query("SELECT * FROM CollectionData " +
            "WHERE collectionType = :type AND createTime >= :startTime AND createTime <= :endTime")
    /**
     * Both bounds are inclusive, so a row stamped exactly at startTime or endTime is returned.
     */
    fun queryByTypeAndTimeRange(type: Int, startTime: Long, endTime: Long): List<CollectionData>

    /**
     * The comparison is strict, and rows whose createTime is NULL are kept because NULL never
     * satisfies it.
     */
    @Query("DELETE FROM CollectionData WHERE createTime < :time")
    fun deleteBefore(time: Long)
}
