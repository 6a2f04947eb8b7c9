package com.oplus.questionnaire.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * serviceId is the primary key, so rows with the same id collide; content stays unparsed text.
 */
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
)
