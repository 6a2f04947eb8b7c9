/*
 * Keeps a map from email keys to registration timestamps, mirrored between a preference store
 * opened on first use and the in-memory map from BodyPartHeader.emailMap(). The single lazy
 * instance copies every stored entry into that map when it is built. Registration writes new keys
 * to both places, while lookups read only the memory map. getOrCreateValue registers an unknown
 * email before reading its value.
 */
package com.email.sdk.mail.preferences

import com.email.sdk.preferences.SharedPreferences
import com.email.sdk.utils.getCurrentTimeMillis
import storage.PreferenceStore

/**
 *
 * 邮箱数据持久化
 */
class EmailMapSp private constructor() {

    private var preferences: SharedPreferences? = null

    private fun getPreferences(): SharedPreferences? {
        if (preferences == null) {
            preferences = PreferenceStore.open("email_map_sp")
        }
        return preferences
    }

    init {
        loadEmailMap()
    }

    /**
     * 当初始化的时候 读取本地磁盘map集合 将数据存储到内存中
     */
    private fun loadEmailMap() {
        if (getPreferences() == null) {
            return
        }
        val map = getPreferences()!!.getAll()
        if ( map.isNullOrEmpty()) {
            return
        }
        map.keys.forEach{
            // Values that are not strings go into the map as null through the safe cast.
            BodyPartHeader.emailMap().put(it, map[it] as? String)
        }
    }

    /**
     * 注册email对象
     * @return 新注册时返回 true
     */
    @Synchronized
    fun registerEmail(email: String): Boolean {
        if ( getPreferences() == null) {
            return false
        }
        // An existing key keeps its first timestamp, so a repeated call returns false and writes
        // nothing.
        if (!containsEmail(email)) {
            val currentTimeMillis = getCurrentTimeMillis()
            BodyPartHeader.emailMap().put(email, currentTimeMillis.toString())
            getPreferences()!!.edit().putString(email, currentTimeMillis.toString()).commit()
            return true
        }
        return false
    }

    /***
     * 获取email值
     * 不存在时返回空串
     */
    @Synchronized
    fun getEmailValue(emailKey: String): String? {
        // A missing key gives an empty string, while a stored null value gives null.
        return if (containsEmail(emailKey)) {
            BodyPartHeader.emailMap()[emailKey] as String?
        } else {
            ""
        }
    }

    @Synchronized
    fun containsEmail(email: String) : Boolean {
        return BodyPartHeader.emailMap().containsKey(email)
    }

    companion object {

        private val instanceLazy=lazy {
            EmailMapSp( )
        }

        val instance by instanceLazy


        /**
         * 获取email对应的值，不存在时先注册
         */
        fun getOrCreateValue(email: String): String? {
            val sp = instance
            if (!sp.containsEmail(email)) {
                sp.registerEmail(email)
            }
            return sp.getEmailValue(email)
        }
    }
}
