// Stand-in for the NearX cloud-config SDK's query parameters (an SDK core that no registry serves): the config a
// query reads, the fields it matches, what it returns when it finds nothing, and the types the caller asked for.
package com.oplus.nearx.cloudconfig.bean

import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/** options: the method's return type, its raw class, and the entity class of its items. */
class EntityQueryParams(val configCode: String, val defaultValue: Any? = null, val options: List<Type> = emptyList()) {
    val returnType: Type?
        get() = options.getOrNull(1)

    /** Fields matched exactly, and fields matched as substrings. */
    val equalMap: MutableMap<String, String> = ConcurrentHashMap()
    val likeMap: MutableMap<String, String> = ConcurrentHashMap()
    private val params = ConcurrentHashMap<String, String>()

    fun entityType(): Type = options[2]

    fun queryMap() = equalMap

    fun filterMap() = likeMap

    fun putParam(key: String, value: String) {
        params[key] = value
    }

    override fun toString() = "EntityQueryParams(configCode=$configCode, equal=$equalMap, like=$likeMap, params=$params)"
}
