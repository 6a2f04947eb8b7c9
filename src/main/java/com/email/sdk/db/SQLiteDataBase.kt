/*
 * Wraps a SQLDelight SqlDriver with insert, update, delete and select helpers that build SQL
 * strings with ? placeholders. Each write helper turns a ContentValues2 map into a column list
 * plus an argument array, converting Boolean to 1 or 0. It then sends both through
 * execSqlWithArgs, which binds the arguments in order via bindArgs. Writes run inside transaction,
 * so the follow-up changes() or last_insert_rowid() query reads the result of the same statement.
 * Reads return a WarpCursor over the driver cursor, with column names taken either from the caller
 * or parsed from the SQL text.
 */
package com.email.sdk.db

import com.email.sdk.customUtil.sdk.WarpCursor
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.utils.Logger2
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.db.SqlPreparedStatement

class SQLiteDataBase(
    schema: DataBaseSchema
) {
    /**
     * Indexed by the conflictAlgorithm argument of update and insert: 0 adds nothing and 1 to 5
     * add the matching SQLite OR clause. Any other value raises an index error, which update
     * rethrows as SQLiteException and insert turns into -1.
     */
    private val conflictClauses = arrayOf(
        "",
        " OR ROLLBACK ",
        " OR ABORT ",
        " OR FAIL ",
        " OR IGNORE ",
        " OR REPLACE "
    )

    private var driver: SqlDriver

    val dbName: String

    private var transacter: Transacter

    init {
        val factory = DataBaseDriverFactory()
        driver = factory.createDriver(schema)
        // The transacter is built over this same driver, so transactions wrap the statements this
        // class runs.
        transacter = factory.createTransacter(driver)
        dbName = factory.resolveDbName(schema.getName())
        transacter.transaction { }
    }


    //应用级别的事务
    fun transaction(block: () -> Any?): Any? = transacter.transactionWithResult {
        // Whatever block returns becomes the result; executeUpdateSql casts it to Int and
        // insertWithNullColumn casts it to Long.
        block()
    }

    /**
     * Builds UPDATE with one col=? per value followed by the where arguments. For example, values
     * {name:"a", flag:true}, whereClause "id=?" and whereArgs [5] give "UPDATE t SET name=?,flag=?
     * WHERE id=?" with bindArgs ["a", 1, 5]. It returns the changes() count, and a null or empty
     * table or values throws before any SQL is built.
     */
    fun update(
        table: String?,
        values: ContentValues2?,
        whereClause: String?,
        whereArgs: Array<Any?>?,
        conflictAlgorithm: Int = 0
    ): Int {
        if (table.isNullOrEmpty()) {
            throw SQLiteException("empty tablename")
        }
        if (values == null || values.isEmpty()) {
            throw SQLiteException("Empty values")
        }
        // Only the StringBuilder's starting capacity; longer statements still grow.
        val rawSQLLength = 120
        try {
            val sql = StringBuilder(rawSQLLength)
            sql.append("UPDATE ")
            sql.append(conflictClauses[conflictAlgorithm])
            sql.append(table)

            sql.append(" SET ")
            val sizeValues = values.size()
            // bindArgs holds the SET values first and the where arguments after them, matching the
            // order of the placeholders in the statement.
            val sizeArgs: Int = when (whereArgs) {
                null -> sizeValues
                else -> sizeValues + whereArgs.size
            }
            val bindArgs = arrayOfNulls<Any?>(sizeArgs)
            var i = 0
            for (colName in values.keySet()) {
                sql.append(if (i > 0) "," else "")
                sql.append(colName)
                val value = values.get(colName)
                if (value is Boolean) {
                    bindArgs[i] = if (value) 1 else 0
                } else {
                    bindArgs[i] = value
                }
                i++
                sql.append("=?")
            }
            if (whereArgs != null) {
                // Where arguments fill the slots from sizeValues onward, and Boolean becomes 1 or
                // 0 here as well.
                i = sizeValues
                while (i < sizeArgs) {
                    val value = whereArgs[i - sizeValues]
                    val type = when (value) {
                        is Boolean -> if (value) 1 else 0
                        else -> value
                    }
                    bindArgs[i] = type
                    i++
                }
            }
            if (!whereClause.isNullOrEmpty()) {
                sql.append(" WHERE ")
                sql.append(whereClause)
            }
            return executeUpdateSql(sql.toString(), bindArgs)
        } catch (e: Exception) {
            // Any failure, including an existing SQLiteException, is rethrown as a new
            // SQLiteException that carries only the message.
            throw SQLiteException(e.message)
        }
    }

    /**
     * 关闭数据库
     */
    fun close() {
        driver.close()
    }

    /**
     * Unlike update, failures are logged and reported as -1 rather than thrown; only a missing
     * table name throws. With no selection the statement is "DELETE FROM t " and removes every
     * row.
     */
    fun delete(
        table: String?,
        selection: String?,
        selectionArgs: Array<Any?>?
    ): Int {
        if (table.isNullOrEmpty()) throw SQLiteException("empty tablename")
        val where = if (selection.isNullOrEmpty()) "" else "WHERE $selection"
        val sql = "DELETE FROM $table $where"
        return try {
            executeUpdateSql(sql, selectionArgs)
        } catch (e: Exception) {
            Logger2.e("kmm_log","SQLiteDataBase delete $e")
            -1
        }
    }

    fun execSql(sql: String?,args:Array<Any?>? = null) {
        execSqlWithArgs(sql, args)
    }

    private fun execSqlWithArgs(
        sql: String?,
        bindArgs: Array<Any?>?
    ) {
        // Null or empty SQL is rejected before reaching the driver; driver errors are printed and
        // rethrown as SQLiteException.
        if (sql.isNullOrEmpty()) throw SQLiteException("empty sql error")
        try {
            // With no arguments the statement runs with zero parameters and no binder.
            if (bindArgs == null) {
                driver.execute(null, sql, 0)
            } else {
                driver.execute(null, sql, bindArgs.size) {
                    this@SQLiteDataBase.bindArgs(bindArgs, this)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw SQLiteException(e.message)
        }
    }

    // 在事务中执行，返回受影响的行数
    private fun executeUpdateSql(sql: String?, bindArgs: Array<Any?>?): Int {
        // Running the statement and changes() in one transaction ties the count to this statement;
        // changes() reports the rows touched by the most recent INSERT, UPDATE or DELETE on the
        // connection.
        return transaction {
            execSqlWithArgs(sql, bindArgs)
            getChangeCount().toInt()
        } as Int
    }

    //查询最后一条语句影响到的行数
    private fun getChangeCount(): Long {
        val cursor = executeQuery("SELECT changes();")
        if (cursor.next()) {
            // A null column value becomes -1, as does a result with no row.
            val count = cursor.getLong(0) ?: -1L
            cursor.close()
            return count
        }
        return -1
    }

    private fun executeQuery(
        sql: String,
        selectionArgs: Array<String>? = null,
        bindArgs: Array<Any?>? = null
    ): SqlCursor {
        // The parameter count is the size of bindArgs, or 0 when it is null.
        return driver.executeQuery(null, sql, bindArgs?.size ?: 0) {
            this@SQLiteDataBase.bindArgs(bindArgs, this)
        }
    }

    /**
     * 最后一条语句插入的行
     */
    private fun getLastInsertRowId(tableName: String?): Long {
        if (tableName == null) return -1L
        // Selecting last_insert_rowid() FROM the table yields one identical row per table row, so
        // only the first row is read. An empty table yields no row and -1.
        val cursor = executeQuery("SELECT last_insert_rowid() FROM $tableName")
        if (cursor.next()) {
            val rowId = cursor.getLong(0) ?: -1L
            cursor.close()
            return rowId
        }
        cursor.close()
        return -1
    }

    // 从SQL提取列名。提取失败，返回NULL。返回NULL只表示SQL判断失败。
    private fun parseSelectColumns(selectSql: String): Array<String>? {
        // Cuts the text before FROM and strips SELECT and DISTINCT, e.g. "SELECT DISTINCT a, b AS
        // x, count(*) FROM t" leaves "a, b AS x, count(*)".
        val index = findColumnsEnd(selectSql)
        // The column list starts after the SELECT (and DISTINCT) keyword.
        val raw = selectSql.substring(0, index).trim().replaceFirst(Regex("^(?i)select\\s+(distinct\\s+)?"), "")
        if (raw == "*") {
            return null
        }
        // 应该以逗号分隔
        val list = raw.split(",")
        // A single column gives null, not a one-element array, because columns is only created
        // when the list has at least two entries.
        val columns: ArrayList<String>? = if (list.size > 1) ArrayList() else null
        for (i in list.indices) {
            // Keeps the first word of each entry, and only if it is made of letters and
            // underscores. So "b AS x" gives b, while count(*), col1 or t.a are dropped, and the
            // example yields [a, b].
            val column = list[i].trim().split(" ").first()
            if (Regex("[a-zA-Z_]+").matches(column)) {
                columns?.add(column)
            }
        }
        return columns?.toTypedArray()
    }

    // 查找列名部分结束的位置，即 " FROM " 的下标
    private fun findColumnsEnd(selectSql: String): Int {
        // Starts looking for a further SELECT after the first six characters, so a leading SELECT
        // is skipped. Each nested SELECT found before the current " FROM " moves the search to the
        // next " FROM ". For "SELECT a FROM t" no second SELECT exists; index becomes 8, then 9
        // after the increment, and 9 is returned.
        var u = 6
        var index = 0
        var last = -1
        while (u > 0) {
            u = selectSql.indexOf("SELECT", u, true)
            last = index
            index = selectSql.indexOf(" FROM ", index, true)
            // Stops once a FROM lies before the next SELECT, or once no FROM remains (index -1).
            if (index < u) {
                break
            }
            ++u
            ++index
        }
        // If no further FROM was found, the position reached in the previous round is returned.
        return if (index == -1) last else index
    }

    /**
     * 不为空的字段
     */
    fun insert(
        table: String?, initialValues: ContentValues2?,
        conflictAlgorithm: Int = 0
    ): Long {
        return insertWithNullColumn(table, null, initialValues, conflictAlgorithm)
    }

    fun insertWithNullColumn(
        table: String?,
        nullColumnHack: String?, initialValues: ContentValues2?,
        conflictAlgorithm: Int = 0
    ): Long {
        // A null or empty table or values throws; any failure after this point, including a bad
        // conflictAlgorithm, returns -1 instead.
        if (table.isNullOrEmpty()) throw SQLiteException("empty tablename")
        if (initialValues == null || initialValues.isEmpty()) throw SQLiteException("empty values")
        try {
            val sql = StringBuilder()
            sql.append("INSERT")
            // With 0 the statement starts "INSERT INTO"; with 5 it starts "INSERT OR REPLACE
            // INTO".
            sql.append(conflictClauses[conflictAlgorithm])
            sql.append(" INTO ")
            sql.append(table)
            sql.append('(')
            var bindArgs: Array<Any?>? = null
            val size = initialValues.size()
            if (size > 0) {
                bindArgs = arrayOfNulls<Any?>(size)
                var i = 0
                for (colName in initialValues.keySet()) {
                    sql.append(if (i > 0) "," else "")
                    sql.append(colName)
                    val value = initialValues.get(colName)
                    if (value is Boolean) {
                        bindArgs[i] = if (value) 1 else 0
                    } else {
                        bindArgs[i] = value
                    }
                    i++
                }
                sql.append(')')
                sql.append(" VALUES (")
                // One ? per column, so three values give "VALUES (?,?,?)".
                for (i in 0 until size) {
                    sql.append(if (i > 0) ",?" else "?")
                }
            } else {
                sql.append(nullColumnHack ?: "NULL")
                sql.append(") VALUES (NULL")
            }
            sql.append(')')
            // Returns the new row id, read in the same transaction as the insert.
            return transaction {
                execSqlWithArgs(sql.toString(), bindArgs)
                getLastInsertRowId(table)
            } as Long
        } catch (e: Exception) {
            return -1
        }
    }

    fun select(
        table: String?,
        columns: Array<String>?,
        selection: String?,
        selectionArgs: Array<Any?>?,
        groupBy: String?,
        having: String?,
        orderBy: String?,
        limit: String?,
        distinct: Boolean = false
    ): WarpCursor {
        // For example, table t, columns [a, b], selection "x=?", orderBy "a DESC" and limit "10"
        // build "SELECT a, b FROM t WHERE x=? ORDER BY a DESC LIMIT 10".
        val query =
            buildSelectSql(
                distinct,
                table,
                columns,
                selection,
                groupBy,
                having,
                orderBy,
                limit
            )
        // columns is passed as selectionArgs so that selectRaw can use it as the cursor's column
        // names, while selectionArgs becomes the values bound to the placeholders.
        return selectRaw(query, columns, selectionArgs)
    }

    fun selectSimple(
        table: String?,
        columns: Array<String>?,
        selection: String?,
        selectionArgs: Array<Any?>?,
        orderBy: String?,
        limit: String?,
        distinct: Boolean = false
    ): WarpCursor {
        return select(table, columns, selection, selectionArgs, null, null, orderBy, limit, distinct)
    }

    fun selectRaw(
        sql: String,
        selectionArgs: Array<String>? = null,
        bindArgs: Array<Any?>? = null
    ): WarpCursor {
        val cursor = executeQuery(sql, selectionArgs, bindArgs)
        var columns:Array<String>? = parseSelectColumns(sql)
        // Caller-given names win only when there are more of them than names parsed from the SQL.
        // Columns [id] parse to null because they form a single column, so [id] is used; for
        // "SELECT a, b FROM t" with no names, the parsed [a, b] are used.
        return if ((selectionArgs?.size ?: 0) > (columns?.size ?: 0)) {
            WarpCursor(selectionArgs,cursor)
        }else {
            WarpCursor(columns,cursor)
        }
    }

    private fun buildSelectSql(
        distinct: Boolean,
        table: String?,
        columns: Array<String>?,
        where: String?,
        groupBy: String?,
        having: String?,
        orderBy: String?,
        limit: String?
    ): String {
        // HAVING without GROUP BY is rejected before any SQL is built.
        if (!having.isNullOrEmpty() && groupBy.isNullOrEmpty()) throw SQLiteException("HAVING clauses are only permitted when using a groupBy clause")

        val query = StringBuilder(120)
        query.append("SELECT ")

        if (distinct) {
            query.append("DISTINCT ")
        }

        // Null or empty columns select *.
        if (!columns.isNullOrEmpty()) {
            appendColumns(query, columns)
        } else {
            query.append("* ")
        }

        query.append("FROM ")
        query.append(table)
        // Null or empty clauses are left out entirely.
        appendClause(query, " WHERE ", where)
        appendClause(query, " GROUP BY ", groupBy)
        appendClause(query, " HAVING ", having)
        appendClause(query, " ORDER BY ", orderBy)
        appendClause(query, " LIMIT ", limit)
        return query.toString()
    }

    private fun appendClause(query: StringBuilder, name: String, clause: String?) {
        if (!clause.isNullOrEmpty()) {
            query.append(name)
            query.append(clause)
        }
    }

    private fun appendColumns(query: StringBuilder, columns: Array<String>) {
        val n = columns.size
        for (i in 0 until n) {
            if (i > 0) query.append(", ")
            query.append(columns[i])
        }
        query.append(' ')
    }

    /**
     * Binds each value at its 1-based position; null is bound as a null string. Int, Short and
     * Byte widen to long and Float to double. A value of any other type is skipped, so its
     * placeholder stays unbound, which SQLite treats as NULL.
     */
    private fun bindArgs(sqlPrepareds: Array<Any?>?, preparedStatement: SqlPreparedStatement?) {

        if (sqlPrepareds == null || preparedStatement == null) return
        for (sqlPrepared in sqlPrepareds.indices) {
            val index = sqlPrepared + 1
            val value = sqlPrepareds[sqlPrepared]
            when {
                value == null -> preparedStatement.bindString(index, null)
                value is String -> preparedStatement.bindString(index, value)
                value is ByteArray -> preparedStatement.bindBytes(index, value)
                value is Double -> preparedStatement.bindDouble(index, value)
                value is Long -> preparedStatement.bindLong(index, value)
                value is Int -> preparedStatement.bindLong(index, value.toLong())
                value is Short -> preparedStatement.bindLong(index, value.toLong())
                value is Float -> preparedStatement.bindDouble(index, value.toDouble())
                value is Byte -> preparedStatement.bindLong(index, value.toLong())
                value is Boolean -> preparedStatement.bindLong(index, if (value) 1L else 0L)
                else -> {
                    //其他类型不绑定
                }
            }
        }
    }


}
