/*
 * Serves two tables, LocalConfig and AddressConfig, from a prebuilt SQLite file shipped in the
 * assets and copied into the app's databases directory. initProviderInBackground runs the copy as
 * a ThreadPool job, where a Preferences flag chooses between overwriting the file and copying only
 * when it is missing. Each provider operation maps its URI through uriMatcher to a match code,
 * looks up the table in tableNames and runs on one lazily opened database. The helper behind that
 * database creates no tables, so the copied file has to be in place before the first query.
 */
package com.android.emailcommon.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.util.SparseArray
import com.android.email.EmailApplication
import com.android.email.Preferences
import com.android.email.threadpool.ThreadPool
import com.android.email.utils.LogUtils
import java.io.File
import java.io.FileOutputStream

class ConfigProvider : ContentProvider() {
    /**
     * All operations share this through writableDatabase, which opens it on first use and reopens
     * it after it is closed.
     */
    private var database: SQLiteDatabase? = null

    companion object {
        private const val TAG = "ConfigProvider"

        private val baseUri = Uri.parse("content://com.android.email.configprovider")

        /**
         * Shared by every instance through the companion object and filled only by addUriMappings,
         * so match returns NO_MATCH for every URI until onCreate has run.
         */
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

        private const val LOCALCONFIG_TYPE = 1

        private const val ADDRESSCONFIG_TYPE = 2

        /**
         * Keyed by the match codes above. The CRUD methods look up tableNames[match], so each code
         * added to uriMatcher needs its name added here.
         */
        private val tableNames = SparseArray<String>(2)

        /** The file of the application's databases that the presets are copied to. */
        val databasePath: String
            get() = EmailApplication.get().getDatabasePath("ConfigProvider.db").path

        val LOCAL_CONFIG_URI: Uri = Uri.parse(baseUri.toString() + "/LocalConfig")

        val addressConfigUri: Uri = Uri.parse(baseUri.toString() + "/AddressConfig")

        private fun addUriMappings() {
            uriMatcher.addURI("com.android.email.configprovider", "LocalConfig", LOCALCONFIG_TYPE)
            uriMatcher.addURI("com.android.email.configprovider", "AddressConfig", ADDRESSCONFIG_TYPE)
            tableNames.put(LOCALCONFIG_TYPE, "LocalConfig")
            tableNames.put(ADDRESSCONFIG_TYPE, "AddressConfig")
        }

        /**
         * Streams the asset into databasePath in 1024-byte chunks and truncates any existing file;
         * read returns -1 at the end, which stops the loop. Errors are not caught here and reach
         * the caller, while the nested finally blocks close both streams on every path.
         */
        fun copyDatabaseFromAssets() {
            val context = EmailApplication.get()
            val am = context.assets
            val input = am.open("ConfigProvider.db")
            try {
            val parentFile = EmailApplication.get().getDatabasePath("ConfigProvider.db").parentFile
            // The databases directory may not exist before any database has been opened, and
            // FileOutputStream would fail without it.
            if (parentFile != null && !parentFile.exists()) {
                LogUtils.debug(TAG, "initProvider : parentFile.mkdir : " + parentFile.path)
                parentFile.mkdirs()
            }
            val fos = FileOutputStream(databasePath)
            try {
            var readCount: Int
            val buffer = ByteArray(1024)
            readCount = input.read(buffer)
            LogUtils.debug(TAG, "initProvider : readCount : $readCount")

            while (readCount > 0) {
                fos.write(buffer, 0, readCount)
                readCount = input.read(buffer)
                LogUtils.debug(TAG, "initProvider : readCount : $readCount")
            }
            fos.flush()
            } finally {
                fos.close()
            }
            } finally {
                input.close()
            }
        }

        /**
         * Returns at once; the copy runs later on a pool thread under the given job name.
         */
        fun initProviderInBackground(context: Context?) {
            ThreadPool.getInstance().submit(
                { jc -> initProviderDatabase(context, jc) },
                "ServerConfig-initProvider", true
            )
        }

        /**
         * With the flag unset, it always overwrites the file and then sets the flag. With the flag
         * set, it copies only when the file is missing, and with a null context it copies nothing.
         * For example, the first launch copies and sets the flag, later launches return early, and
         * a deleted file is copied again without touching the flag.
         */
        private fun initProviderDatabase(context: Context?, jc: ThreadPool.JobContext) {
            LogUtils.debug(TAG, "initProvider : $databasePath")
            try {
                val databaseFile = File(databasePath)
                if (context != null) {
                    val configProviderUpdate = Preferences.getPreferences(context).isConfigProviderUpdated()
                    LogUtils.debug(TAG, "initProvider : configProviderUpdate: $configProviderUpdate")
                    if (!configProviderUpdate) {
                        copyDatabaseFromAssets()
                        // Set only after the copy returns, so a failed copy leaves the flag false.
                        Preferences.getPreferences(context).setConfigProviderUpdated(true)
                    } else {
                        if (databaseFile.exists()) {
                            LogUtils.debug(TAG, "initProvider : DATABASE EXIT")
                            return
                        }
                        copyDatabaseFromAssets()
                    }
                } else {
                    // This block is only created here, it is never invoked.
                    val request = {
                        if (databaseFile.exists()) {
                            LogUtils.debug(TAG, "initProvider : DATABASE EXIT")
                        }
                        copyDatabaseFromAssets()
                    }
                }
            } catch (e: Throwable) {
                // Any failure clears the flag, so the next initialization overwrites the file
                // again; with a null context there is no flag to clear.
                context?.let { ctx ->
                    Preferences.getPreferences(ctx).setConfigProviderUpdated(false)
                }
                LogUtils.error(TAG, "Exception upgrading ConfigProvider.db, " + e.message)
            }
        }
    }

    /**
     * Opens ConfigProvider.db at version 3. onCreate and onUpgrade only log, so the schema is
     * whatever the copied file holds. A file missing at open time is created empty with no tables,
     * and an older user version is simply raised to 3.
     */
    private class DataBaseHelper : SQLiteOpenHelper(
        EmailApplication.get(), "ConfigProvider.db", null, 3
    ) {
        override fun onCreate(db: SQLiteDatabase) {
            LogUtils.debug(TAG, "DataBaseHelper onCreate")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            LogUtils.debug(TAG, "DataBaseHelper onUpgrade")
        }
    }

    override fun onCreate(): Boolean {
        LogUtils.debug(TAG, "ConfigProvider oncreate")
        addUriMappings()
        return false
    }


    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Reads also go through writableDatabase, and an unmatched URI returns null instead of
     * throwing.
     */
    override fun query(
        uri: Uri, projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        LogUtils.debug(TAG, "query uri:$uri")
        val match = uriMatcher.match(uri)
        var ret: Cursor? = null
        when (match) {
            LOCALCONFIG_TYPE, ADDRESSCONFIG_TYPE -> {
                ret = writableDatabase.query(
                    tableNames[match], projection, selection, selectionArgs,
                    null, null, sortOrder
                )
            }
            else -> LogUtils.debug(TAG, "no match type for query : $uri")
        }
        return ret
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        var uri: Uri? = uri
        val match = uriMatcher.match(uri)
        when (match) {
            LOCALCONFIG_TYPE, ADDRESSCONFIG_TYPE -> {
                // CONFLICT_REPLACE removes an existing row that clashes on a unique constraint and
                // inserts the new one. The row id, or -1 if the insert fails, is then appended,
                // giving for example .../LocalConfig/5.
                val rowId = writableDatabase.insertWithOnConflict(
                    tableNames[match], null, values, SQLiteDatabase.CONFLICT_REPLACE
                )
                uri = ContentUris.withAppendedId(uri, rowId)
            }
            else -> {
                LogUtils.debug(TAG, "no match type for insert: $uri")
                uri = null
            }
        }
        return uri
    }

    /**
     * A null selection deletes every row of the table; an unmatched URI deletes nothing and
     * returns 0.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val match = uriMatcher.match(uri)
        val rowCount: Int
        when (match) {
            LOCALCONFIG_TYPE, ADDRESSCONFIG_TYPE -> {
                rowCount = writableDatabase.delete(
                    tableNames[match], selection,
                    selectionArgs
                )
            }
            else -> {
                rowCount = 0
                LogUtils.debug(TAG, "no match type for delete: $uri")
            }
        }
        return rowCount
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val match = uriMatcher.match(uri)
        val rowCount: Int
        when (match) {
            LOCALCONFIG_TYPE, ADDRESSCONFIG_TYPE -> {
                rowCount = writableDatabase.update(tableNames[match], values,
                    selection, selectionArgs)
            }
            else -> {
                rowCount = 0
                LogUtils.debug(TAG, "no match type for update: $uri")
            }
        }
        return rowCount
    }

    private val writableDatabase: SQLiteDatabase
        get() {
            LogUtils.debug(TAG, "getDatabase")
            // A new DataBaseHelper is built each time the cached database is missing or closed.
            if (database == null || database != null && !database!!.isOpen) {
                database = DataBaseHelper().writableDatabase
            }
            return database!!
        }
}
