// Stand-in for the NearX database SDK's query (an SDK core that no registry serves): the arguments of
// SQLiteDatabase.query.
package com.oplus.nearx.database.param

class QueryParam(
    val distinct: Boolean,
    val columns: Array<String>?,
    val selection: String?,
    val selectionArgs: Array<String>?,
    val groupBy: String?,
    val having: String?,
    val orderBy: String?,
    val limit: String?
)
