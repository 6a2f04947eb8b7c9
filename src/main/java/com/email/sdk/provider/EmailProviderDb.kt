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

    /** The index of a table's columns, named after them ("Message", "a,b" gives message_a_b); kept where it stands. */
    fun buildIndexSql(table: String, columns: String): String =
        "create index if not exists ${table.lowercase()}_${columns.replace(',', '_')} on $table ($columns)"

    /**
     * Creates, in the current schema's form, the email database's tables of the given names (all with none given)
     * that a database of an older version lacks; the tables it holds stay as they are.
     */
    private fun createMissingTables(driver: SqlDriver, vararg names: String) {
        for (sql in DatabaseConfigs.mainTables) {
            if (!sql.startsWith(CREATE_TABLE)) continue
            val table = sql.removePrefix(CREATE_TABLE).substringBefore(' ')
            if (names.isEmpty() || table in names) {
                execSql(driver, sql.replaceFirst(CREATE_TABLE, "create table if not exists "))
            }
        }
    }

    private const val CREATE_TABLE = "create table "

    /** The step to version 152: the tables of the schema that the database does not hold yet. */
    fun upgradeTo152(driver: SqlDriver) = createMissingTables(driver)

    /** Before version 155's password rewrite: the key table of the RSA cipher the passwords are written with. */
    fun prepareSchemaV155(driver: SqlDriver) = createMissingTables(driver, "rsakey")

    /** Before version 161's local mailbox keys: the filter rules' tables, whose rules move mail to local mailboxes. */
    fun prepareLocalMailboxMigration(driver: SqlDriver) = createMissingTables(driver, "FilterRule", "FilterCondition")
}
