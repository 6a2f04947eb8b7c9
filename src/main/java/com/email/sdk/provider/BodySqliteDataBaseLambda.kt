/*
 * Function object that opens a new SQLiteDataBase with the body database configuration on every
 * invocation.
 */
package com.email.sdk.provider

import com.email.sdk.db.SQLiteDataBase

internal object BodySqliteDataBaseLambda : () -> SQLiteDataBase {
    override fun invoke(): SQLiteDataBase {
        return SQLiteDataBase(DatabaseConfigs.Body.config)
    }
}
