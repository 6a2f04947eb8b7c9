/*
 * Holds one collected usage record: a numeric type, a creation time in epoch milliseconds and an
 * optional masked, hashed or plain content string.
 */
package com.android.email.collection

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room maps each of the four properties to a column of the CollectionData table, which the DAO
 * filters by collectionType and createTime.
 */
@Entity
class CollectionData {
    /**
     * 联系人显示-联系电话（collectionType = 1）
     * 联系人显示-电子邮件（collectionType = 3）
     * 语音输入成功的使用次数(collectionType = 0) 不需要关心内容
     */
    @PrimaryKey
    @ColumnInfo
    var rowId: Int = 0

    /**
     * 数据类型
     */
    @ColumnInfo
    var collectionType: Int? = null

    /**
     * 次数数据收集的时间
     */
    @ColumnInfo
    var createTime: Long? = null

    /**
     * 数据内容脱敏(可能为多个)
     */
    @ColumnInfo
    var content: String? = null

    companion object {

    }
}
