/*
 * Room entity storing one timestamp per ignored service; serviceId is the primary key, so each
 * service has at most one row.
 */
package com.oplus.questionnaire.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class IgnoredRecord(
    @ColumnInfo @PrimaryKey var serviceId: Int,
    @ColumnInfo var timestamp: Long
) {
    companion object {
        const val SQL_SELECT_IGNORED_SERVICE_BY_SERVICE_ID = "SELECT * FROM IgnoredRecord WHERE serviceId = :serviceId"
    }
}
