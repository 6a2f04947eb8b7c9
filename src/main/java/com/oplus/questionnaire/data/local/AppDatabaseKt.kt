/*
 * Name and schema version shared by AppDatabase's annotation and its Room builder.
 */
@file:JvmName("AppDatabaseKt")

package com.oplus.questionnaire.data.local

internal const val DATABASE_NAME = "questionnaire.db"
internal const val DATABASE_VERSION = 1
