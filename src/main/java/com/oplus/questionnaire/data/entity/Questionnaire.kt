/*
 * Room entity caching one questionnaire per serviceId, with the SQL that reads and prunes it kept
 * as constants.
 */
package com.oplus.questionnaire.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Questionnaire (
    @ColumnInfo
    @PrimaryKey
    var serviceId: Int,
    @ColumnInfo
    var moduleId: String,
    @ColumnInfo
    var timestamp: String?,
    @ColumnInfo
    var version: Int,
    @ColumnInfo
    var sort: Int,
    @ColumnInfo
    var content: String,
) {
    companion object {
        const val SQL_DELETE_QUESTIONNAIRE_BY_SERVICE_ID = "DELETE FROM Questionnaire WHERE serviceId = :serviceId"
        const val SQL_DELETE_ALL_QUESTIONNAIRE = "DELETE FROM Questionnaire"
        /**
         * Selects every row, ordered by ascending sort, with no other filter.
         */
        const val SQL_SELECT_QUESTIONNAIRE_NEED_TO_SHOW = "SELECT * FROM Questionnaire ORDER BY sort"
        /**
         * Room expands the :serviceIdList collection into the IN list, so any row whose serviceId
         * is not in it is deleted.
         */
        const val SQL_DELETE_QUESTIONNAIRE_NOT_IN_SERVICE_ID_LIST =
            "DELETE FROM Questionnaire WHERE serviceId NOT IN (:serviceIdList)"
    }
}
