/*
 * Opens the main database and attaches the EmailProvider.getDatabase() file as BodyDatabase. The
 * name is read before that handle is closed.
 */
package com.email.sdk.provider

import com.email.sdk.db.SQLiteDataBase

internal object SqLiteDataBaseLambda : () -> SQLiteDataBase {
    override fun invoke(): SQLiteDataBase {
        val sqLiteDatabase = SQLiteDataBase(DatabaseConfigs.Main.config)
        sqLiteDatabase.execSql("attach \"" + EmailProvider.getDatabase().dbName + "\" as BodyDatabase")
        EmailProvider.getDatabase().close()
        return sqLiteDatabase
    }
}
