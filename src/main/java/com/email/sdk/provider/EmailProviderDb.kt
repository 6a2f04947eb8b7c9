package com.email.sdk.provider

import com.squareup.sqldelight.db.SqlDriver

/**
 * The SDK's schema statements run on a database's driver while it is created or upgraded.
 */
object EmailProviderDb {
    fun execSql(driver: SqlDriver, sql: String) {
        driver.execute(null, sql, 0)
    }
}
