/*
 * Room DAO for ignored records. It inserts one record and reads every record whose service id
 * matches, using the query kept on IgnoredRecord.
 */
package com.oplus.questionnaire.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.oplus.questionnaire.data.entity.IgnoredRecord

@Dao
interface IgnoredServiceDao {
    @Insert
    fun insertIgnoredService(ignoredRecord: IgnoredRecord): Long

    @Query(IgnoredRecord.SQL_SELECT_IGNORED_SERVICE_BY_SERVICE_ID)
    fun getIgnoredServiceByServiceId(serviceId : Int): List<IgnoredRecord>
}
