package com.email.sdk.mail

interface IItem : com.velberia.mail.mutiadapter.IItem {

    val state: Int

    /**
     * Identity match, unlike isContentEqual, which compares contents.
     */
    fun isSameItem(other: IItem): Boolean

    /**
     * Whether the contents equal those of [other].
     */
    fun isContentEqual(other: IItem): Boolean

    fun isDeleted(): Boolean
}
