/*
 * Turns cloud-config rows stored as CoreEntity, whose values sit in string slots data1 to data20,
 * into a requested type T, and rewrites query maps keyed by field names into keys named after
 * those slots. For String and primitive targets, convert reads only data1. For any other class, it
 * builds an instance by reflection and fills each field marked with FieldIndex from the slot whose
 * number matches the index. convertQuery applies the same FieldIndex mapping in reverse, so a
 * filter written against entity field names reaches the stored columns. Reflection failures in
 * either direction are logged and rethrown as IllegalArgumentException.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.anotation.FieldIndex
import com.oplus.nearx.cloudconfig.api.EntityConverter
import com.oplus.nearx.cloudconfig.api.QueryConverter
import com.oplus.nearx.cloudconfig.bean.CoreEntity
import com.oplus.nearx.cloudconfig.util.LogUtils
import java.lang.annotation.Annotation
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/**
 * CoreEntity--->T type field by field
 *
 */
internal class EntityConverterImpl<T>(
    private val type: Type,
    private val annotations: Array<Annotation>,
    private val retrofit: CloudConfigCtrl
) : EntityConverter<CoreEntity, T>, QueryConverter {


    /**
     * Matches only String and the primitive class objects such as Integer.TYPE, so a field
     * declared with a boxed or any other type gets null, and the caller leaves it untouched. An
     * unparseable number also gives null, e.g. "12a" for an Int field. A boolean never fails,
     * since parseBoolean yields true only for "true" in any letter case and false for everything
     * else.
     */
    private fun parseValue(value: String, type: Type): Any? {
        if (type == String::class.java) {
            return value;
        }
        return when (type) {
            java.lang.Short.TYPE -> value.toShortOrNull()
            Integer.TYPE -> value.toIntOrNull()
            java.lang.Long.TYPE -> value.toLongOrNull()
            java.lang.Float.TYPE -> value.toFloatOrNull()
            java.lang.Double.TYPE -> value.toDoubleOrNull()
            java.lang.Boolean.TYPE -> java.lang.Boolean.parseBoolean(value)
            else -> null
        }
    }

    private fun convertToObject(value: CoreEntity): T? {
        try {
            // Needs a no-argument constructor the code can reach; without one, or if type is not a
            // plain Class, the exception lands in the catch below.
            val any = (type as Class<T>).newInstance()
            any?.let {
                val declaredFields = type.declaredFields
                declaredFields.forEach {
                    val field = it.getAnnotation(FieldIndex::class.java)
                    field?.apply {
                        // An index of 3 reads data3; indexes outside 1 to 19 give null, so such a
                        // field keeps the value the constructor gave it.
                        val parseValue = when (index) {
                            1 -> parseValue(value.data1, it.type)
                            2 -> parseValue(value.data2, it.type)
                            3 -> parseValue(value.data3, it.type)
                            4 -> parseValue(value.data4, it.type)
                            5 -> parseValue(value.data5, it.type)
                            6 -> parseValue(value.data6, it.type)
                            7 -> parseValue(value.data7, it.type)
                            8 -> parseValue(value.data8, it.type)
                            9 -> parseValue(value.data9, it.type)
                            10 -> parseValue(value.data10, it.type)
                            11 -> parseValue(value.data11, it.type)
                            12 -> parseValue(value.data12, it.type)
                            13 -> parseValue(value.data13, it.type)
                            14 -> parseValue(value.data14, it.type)
                            15 -> parseValue(value.data15, it.type)
                            16 -> parseValue(value.data16, it.type)
                            17 -> parseValue(value.data17, it.type)
                            18 -> parseValue(value.data18, it.type)
                            19 -> parseValue(value.data19, it.type)
                            else -> null
                        }
                        parseValue?.apply {
                            // Needed for private fields, which Field.set would otherwise reject.
                            it.isAccessible = true
                            it.set(any, this)
                        }
                    }
                }
            }
            return any
        } catch (e: Exception) {
            LogUtils.error("EntityConverterImpl", e.message ?: "convertToObjError", e)
            throw IllegalArgumentException(e)
        }
    }

    /**
     * For String the raw data1 is returned; for primitives a malformed data1 gives null rather
     * than an error.
     */
    override fun convert(value: CoreEntity): T? {
        return when (type) {
            String::class.java -> value.data1
            java.lang.Short.TYPE -> value.data1.toShortOrNull()
            Integer.TYPE -> value.data1.toIntOrNull()
            java.lang.Long.TYPE -> value.data1.toLongOrNull()
            java.lang.Float.TYPE -> value.data1.toFloatOrNull()
            java.lang.Double.TYPE -> value.data1.toDoubleOrNull()
            java.lang.Boolean.TYPE -> java.lang.Boolean.valueOf(
                java.lang.Boolean.parseBoolean(
                    value.data1
                )
            )
            else -> convertToObject(value)

        } as T?
    }

    override fun convertQuery(value: Map<String, String>): Map<String, String> {
        try {
            val entityClass = type as Class<T>
            // Object is not assignable from primitive class objects, so primitives and String pass
            // the map through unchanged.
            if (Any::class.java.isAssignableFrom(entityClass) && entityClass != String::class.java) {
                val hashMap = ConcurrentHashMap<String, String>()
                // Only query keys equal to a declared field name survive; e.g. {"name": "x"} with
                // name marked FieldIndex(3) becomes {"data3": "x"}, while keys without a matching
                // annotated field are dropped.
                val fields = entityClass.declaredFields.filter { field -> value.containsKey(field.name) }
                fields.forEach {
                    val field = it.getAnnotation(FieldIndex::class.java)
                    field?.apply {
                        hashMap["data$index"] = value[it.name].toString()
                    }
                }
                return hashMap
            } else {
                return value
            }
        } catch (e: Exception) {
            LogUtils.error("EntityConverterImpl", e.message ?: "convertQueryError", e)
            throw IllegalArgumentException(e)
        }

    }

    companion object {

        private val defaultFactory: EntityConverter.Factory = object : EntityConverter.Factory() {}
        private val converterFactory: EntityConverter.ConverterFactory =
            object : EntityConverter.ConverterFactory() {
                override fun <In, Out : Any> entityConverter(
                    retrofit: CloudConfigCtrl,
                    inType: Type,
                    outType: Type
                ): EntityConverter<In, Out>? {
                    // Builds a converter only when reading from CoreEntity; any other input type
                    // falls back to the base factory's answer.
                    if (inType == CoreEntity::class.java) {
                        return EntityConverterImpl<Out>(outType, arrayOf(), retrofit) as EntityConverter<In, Out>
                    }
                    return super.entityConverter(retrofit, inType, outType)
                }
            }

        fun getDefaultFactory(): EntityConverter.Factory {
            return defaultFactory
        }
    }
}
