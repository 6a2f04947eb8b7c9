/*
 * Serves CoreEntity rows for one configuration from a local database file named after the last
 * part of the trace's path. Each query opens the database on demand under the provider's lock,
 * runs outside the lock, and closes the database when the last concurrent query ends, so the file
 * stays open only while queries are in flight. Filters are exact-match or substring-match column
 * conditions. updateConfig switches to a new file once it exists and keeps the trace's type and
 * path in step.
 */
package com.oplus.nearx.cloudconfig.impl

import android.content.Context
import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.CoreEntity
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import com.oplus.nearx.cloudconfig.bean.isLocalReady
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.cloudconfig.util.LogUtils
import com.oplus.nearx.database.DbConfig
import com.oplus.nearx.database.TapDatabase
import com.oplus.nearx.database.param.QueryParam
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

internal class EntityDBProvider(private val context: Context, private val configTrace: ConfigTrace) : EntityProvider<CoreEntity> {
    private val logTag = "EntityDBProvider"
    /**
     * Holds only the file name from the trace path; both prepareDatabase and updateConfig may
     * replace it.
     */
    private var dbFileName: String = getFileName(configTrace.path)

    /**
     * Volatile so that a query thread reading it outside the lock sees the instance set or cleared
     * under the lock.
     */
    @Volatile
    private var database: TapDatabase? = null
    /**
     * Counts queries in flight; the database closes only when this falls to zero.
     */
    private val activeQueries: AtomicInteger = AtomicInteger(0)

    private fun buildWhereParam(symbol: String, whereArgs: Map<String, String>): QueryParam {
        // Keys a and b with "=" give "a = ? and b = ?", and the map's values fill the placeholders
        // in the same order; callers pass only non-empty maps.
        val where = whereArgs.keys.joinToString(" $symbol ? and ", transform = { "$it" }) + " $symbol ?"
        return if (symbol == "LIKE") {
            // LIKE wraps each value as %value%, so a row matches when its column contains the
            // value anywhere.
            val arg = whereArgs.values.map { "%$it%" }.toTypedArray()
            QueryParam(false, null, where, arg, null, null, null, null)
        } else {
            val arg = whereArgs.values.toTypedArray()
            QueryParam(false, null, where, arg, null, null, null, null)
        }
    }

    private fun buildQueryParam(params: EntityQueryParams): QueryParam {
        var queryParam = QueryParam(false, null, null, null, null, null, null, null)
        // A non-empty exact-match map wins and the like map is used only otherwise; with neither,
        // the query has no where clause.
        if (params.equalMap != null && params.equalMap?.isNotEmpty() == true) {
            params.equalMap?.let {
                queryParam = buildWhereParam("=", it)
            }
        } else if (params.likeMap != null && params.likeMap?.isNotEmpty() == true) {
            params.likeMap?.let {
                queryParam = buildWhereParam("LIKE", it)
            }
        }
        return queryParam
    }

    fun queryEntities(params: EntityQueryParams): List<CoreEntity> {
        // Returns before the try, so a skipped query never touches the counter.
        if (!isLocalReady(configTrace.status)) return emptyList()
        return try {
            // Counting and opening share one lock with closing, so another query cannot close the
            // database between this open and its use.
            synchronized(this) {
                activeQueries.incrementAndGet()
                prepareDatabase()
            }
            val queryParam = buildQueryParam(params)
            // The query itself runs unlocked, and a null database, e.g. before the file exists,
            // yields an empty list. Each row is rebuilt by reading columns data1 to data20 by
            // name.
            return database?.query(queryParam, CoreEntity::class.java)?.run {
                this.map {
                    val data1 = it.getAsString("data1")
                    val data2 = it.getAsString("data2")
                    val data3 = it.getAsString("data3")
                    val data4 = it.getAsString("data4")
                    val data5 = it.getAsString("data5")
                    val data6 = it.getAsString("data6")
                    val data7 = it.getAsString("data7")
                    val data8 = it.getAsString("data8")
                    val data9 = it.getAsString("data9")
                    val data10 = it.getAsString("data10")
                    val data11 = it.getAsString("data11")
                    val data12 = it.getAsString("data12")
                    val data13 = it.getAsString("data13")
                    val data14 = it.getAsString("data14")
                    val data15 = it.getAsString("data15")
                    val data16 = it.getAsString("data16")
                    val data17 = it.getAsString("data17")
                    val data18 = it.getAsString("data18")
                    val data19 = it.getAsString("data19")
                    val data20 = it.getAsString("data20")
                    CoreEntity(
                        0,
                        data1,
                        data2,
                        data3,
                        data4,
                        data5,
                        data6,
                        data7,
                        data8,
                        data9,
                        data10,
                        data11,
                        data12,
                        data13,
                        data14,
                        data15,
                        data16,
                        data17,
                        data18,
                        data19,
                        data20
                    )
                }
            }
                    ?: emptyList()
        } catch (e: Exception) {
            // Failures are logged and swallowed; the finally block still releases this query's
            // count.
            LogUtils.d(logTag, "queryEntities error ,message : ${e.message}")
            emptyList()
        } finally {
            synchronized(this) {
                // The last query out closes the database; the next one reopens it through
                // prepareDatabase.
                if (activeQueries.decrementAndGet() <= 0) closeDatabase()
            }
        }
    }

    private fun getFileName(filePath: String): String {
        return if (filePath.isEmpty()) "" else File(filePath).name
    }

    private fun prepareDatabase() {
        // Re-reads the name from the trace, so a path changed by updateConfig takes effect at the
        // next open.
        if (database == null && isLocalReady(configTrace.status)) {
            dbFileName = getFileName(configTrace.path)
            if (dbFileName.isEmpty()) return
            val databasePath = context.getDatabasePath(dbFileName)
            // Opens only when the file already exists or no path could be resolved, so a query
            // never creates an empty database file.
            if (databasePath == null || databasePath.exists()) openDatabase()
        }
    }

    /** Runs only from prepareDatabase, under this provider's lock, once it has found no database. */
    private fun openDatabase() {
        database = TapDatabase(context, DbConfig(dbFileName, 1, arrayOf(CoreEntity::class.java)))
    }

    private fun closeDatabase() {
        database?.close()
        database = null
    }

    override fun updateConfig(configId: String, type: Int, path: String) {
        val name = getFileName(path)
        val databasePath = if (name.isNotEmpty() && name != dbFileName) {
            context.getDatabasePath(name)
        } else null
        if (databasePath != null && databasePath.exists()) {
            this.dbFileName = name
        } else if (type == -1) {
            Scheduler.execute { configTrace.onConfigStateChanged(configId, 1, File(path)) }
        }
        if (!(configTrace.configType == type && configTrace.path == path)) {
            configTrace.configType = type
            configTrace.path = path
        }
    }
}
