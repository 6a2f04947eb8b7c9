package com.email.sdk.provider

import com.squareup.sqldelight.db.SqlDriver

/**
 * The SDK's schema statements run on a database's driver while it is created or upgraded.
 */
object EmailProviderDb {
    fun execSql(driver: SqlDriver, sql: String) {
        driver.execute(null, sql, 0)
    }

    /**
     * A subquery's rows for an IN(...): the ids a column holds as a comma separated list ("3,5" gives '3' and '5',
     * as text; an integer column such as _id compares them as numbers).
     */
    fun buildInClause(column: String): String =
        "SELECT value FROM json_each('[\"' || replace($column, ',', '\",\"') || '\"]')"
}
