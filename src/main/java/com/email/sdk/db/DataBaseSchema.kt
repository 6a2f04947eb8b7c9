package com.email.sdk.db

import com.squareup.sqldelight.db.SqlDriver

/**
 * 这里主要对 一些旧数据库进行Schema定义 主要是对 EmailProvider.db
 * 之后如果有额外需要兼容的 历史老数据库 也可在这里定义数据库schema
 */
interface DataBaseSchema : SqlDriver.Schema {

    /**
     * Nullable name of the database this schema describes.
     */
    fun getName(): String?
}
