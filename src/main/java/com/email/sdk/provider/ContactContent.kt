/*
 * Holds one contact row read from a SqlCursor. Every field except selected has a private setter,
 * so values change only through restore or by writing selected. restore reads columns by fixed
 * position in the order of CONTACT_PROJECTION, which ContactColumns exposes through projection.
 * Integer flag columns become Booleans by comparing with 1.
 */
package com.email.sdk.provider

import com.email.sdk.utils.CursorUtils
import com.squareup.sqldelight.db.SqlCursor

class ContactContent {
    /**
     * 主键 _id
     */
    var contactId = -1L
        private set

    var name: String? = null
        private set

    var email: String? = null
        private set
    /**
     * 是否是黑名单
     */
    var blacklist: Int = 0
        private set
    /**
     * 是否是特权
     */
    var writelist: Int = 0
        private set
    /**
     * get the weight
     * @return the weight
     */
    var weight: Int = 0
        private set

    var nickname: String? = null
        private set

    var pinyin: String? = null
        private set

    var fristPinyin: String? = null
        private set
    /**
     * 联系人是否启用
     */
    var isEnabled: Boolean = false
        private set
    var myEmail: String? = null
        private set
    /**
     * 最后一封邮件的时间
     */
    var lastTime: Long = 0
        private set
    var timeStamp: Long = 0
        private set
    /**
     * 自定义属性　selected
     */
    var selected: Boolean = false
    /**
     * 自定义属性颜色
     */
    var color: Int = 0
        private set
    /**
     * 是否按未读邮件处理
     */
    var isUnreadToTop: Boolean = false
        private set
    var isPop: Boolean = false
        private set
    /**
     * is record dirty
     */
    var isDirty: Boolean = false
        private set
    /**
     * last timestamp
     */
    var lastTimestamp: Long = 0
        private set

    /**
     * The only constructor, so every instance is filled from a cursor row.
     */
    constructor(cursor: SqlCursor) {
        restore(cursor)
    }

    fun restore(cursor: SqlCursor) {
        // Positions 0 to 18 follow CONTACT_PROJECTION; a cursor with another column layout would
        // fill the wrong fields.
        contactId = CursorUtils.getLong(cursor, 0, -1)
        name = cursor.getString(1)
        email = cursor.getString(2)

        blacklist = CursorUtils.getInt(cursor, 3)
        writelist = CursorUtils.getInt(cursor, 4)
        weight = CursorUtils.getInt(cursor, 5)
        nickname = cursor.getString(6)
        pinyin = cursor.getString(7)
        fristPinyin = cursor.getString(8)
        // Only the exact value 1 counts as enabled; 0, 2 or -1 all give false.
        isEnabled = CursorUtils.getInt(cursor, 9) == 1
        myEmail = cursor.getString(10)


        // Column 11 (lasttime) is not read: lastTime resets to 0 on each restore, as selected does
        // instead of reading column 13.
        lastTime = 0
        timeStamp = CursorUtils.getLong(cursor, 12, 0)
        selected = false
        color = CursorUtils.getInt(cursor, 14)
        // Positions 16 and 15 are read out of order, but each still matches its projection name,
        // pop and unread2top.
        isPop = CursorUtils.getInt(cursor, 16) == 1
        isUnreadToTop = CursorUtils.getInt(cursor, 15) == 1
        isDirty = CursorUtils.getInt(cursor, 17) == 1
        lastTimestamp = CursorUtils.getLong(cursor, 18, 0)
    }

    companion object Companion

    interface ContactValue {

    }

    interface Crowdsourcing {

    }

    interface AdvertisementMap : Crowdsourcing {

    }

    interface ContactColumns {
        companion object {
            /**
             * Column order matches the positions restore reads, e.g. color at 14 and dirty at 17.
             */
            private val CONTACT_PROJECTION = arrayOf(
                "_id",
                "name",
                "email",
                "blacklist",
                "writelist",
                "weight",
                "nickname",
                "pinyin",
                "fristpinyin",
                "isenable",
                "myemail",
                "lasttime",
                "timeStamp",
                "selected",
                "color",
                "unread2top",
                "pop",
                "dirty",
                "lastTimestamp",
            )

            private val CONTACT_PROJECTION_WITH_GROUP = arrayOf(
                "_id",
                "name",
                "email",
                "blacklist",
                "writelist",
                "weight",
                "nickname",
                "pinyin",
                "fristpinyin",
                "isenable",
                "myemail",
                "lasttime",
                "timeStamp",
                "selected",
                "color",
                "unread2top",
                "pop",
                "dirty",
                "lastTimestamp",
                "group_concat(_id)",
            )
            /**
             * Always returns CONTACT_PROJECTION, the nineteen-column list that restore expects.
             */
            val projection: Array<String>
                get() = CONTACT_PROJECTION
        }
    }

    interface NickNameMap {

    }
}
