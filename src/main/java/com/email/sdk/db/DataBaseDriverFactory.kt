package com.email.sdk.db

import com.email.sdk.core.AppContextProvider
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver

/**
 * Opens the SDK's databases on this platform: SQLDelight's Android driver over the schema's file among the
 * application's databases (it creates or upgrades the file through the schema's create and migrate).
 */
class DataBaseDriverFactory {
    fun createDriver(schema: DataBaseSchema): SqlDriver =
        AndroidSqliteDriver(schema, AppContextProvider.getContext(), schema.getName())

    fun createTransacter(driver: SqlDriver): Transacter = object : TransacterImpl(driver) {}

    /** The database's file path, as an ATTACH statement names it; null for an in-memory database. */
    fun resolveDbName(name: String?): String =
        if (name == null) "" else AppContextProvider.getContext().getDatabasePath(name).path
}
