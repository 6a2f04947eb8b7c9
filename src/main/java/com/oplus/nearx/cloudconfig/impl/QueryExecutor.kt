/*
 * Runs entity queries for one config code. It fetches the entity provider once at construction and
 * picks a query path by the provider's concrete type. It passes the raw list to the caller's
 * IDataWrapper, which builds the returned value. Database queries may first rewrite the query and
 * filter maps through a converter, then convert each row. Exceptions are logged and answered with
 * an unwrap of an empty list, and the companion factory picks the executor subclass.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.api.QueryConverter
import com.oplus.nearx.cloudconfig.bean.CoreEntity
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @Description： 查询执行创建类，可由此对象创建出查询轮子
 */
internal open class QueryExecutor<T> protected constructor(
        private val cloudConfig: CloudConfigCtrl,
        val configCode: String
) {
    protected val tag = "Observable[${configCode}]"

    /**
     * This flag belongs to the executor, so only the first query with a non-empty query or filter
     * map gets its maps rewritten. Later queries on this executor skip the rewrite.
     */
    private val converterApplied = AtomicBoolean(false)

    @Suppress("UNCHECKED_CAST")
    private val entityProvider = cloudConfig.getEntityProvider(configCode, 0) as EntityProvider<Any>

    /**
     * The map's contents are replaced in place, so the same EntityQueryParams object carries the
     * converted keys. Nothing happens when the map is null or empty, or when the converter is not
     * a QueryConverter.
     */
    private fun applyQueryConverter(converter: Any?, map: MutableMap<String, String>?) {
        if (!map.isNullOrEmpty() && converter is QueryConverter) {
            val converted = converter.convertQuery(map)
            map.clear()
            map.putAll(converted)
        }
    }

    private fun <T> createConverter(params: EntityQueryParams, clazz: Class<T>) =
            cloudConfig.getConverter<Any, Any>(clazz, params.entityType()).apply {
                // True when at least one of the two maps has entries.
                if (!(params.queryMap().isNullOrEmpty() && params.filterMap().isNullOrEmpty())) {
                    if (!converterApplied.get()) {
                        applyQueryConverter(this, params.queryMap())
                        applyQueryConverter(this, params.filterMap())
                        converterApplied.set(true)
                    }
                }
            }

    @Suppress("UNCHECKED_CAST")
    internal open fun <R> query(queryParams: EntityQueryParams, adapter: IDataWrapper): R? {
        return queryInternal(queryParams, adapter)
    }

    @Suppress("UNCHECKED_CAST")
    protected fun <R> queryInternal(queryParams: EntityQueryParams, adapter: IDataWrapper): R? {
        return try {
            val result: List<Any> = when (entityProvider) {
                is EntityDBProvider -> {
                    val converter = createConverter(queryParams, CoreEntity::class.java)
                    // A null converter, or a null result from convert, keeps the original entity.
                    entityProvider.queryEntities(queryParams)
                            .map { converter?.convert(it) ?: it }
                }
                is EntityPluginFileProvider -> entityProvider.queryManifests(queryParams)
                is EntityFileProvider -> entityProvider.queryEntities(queryParams)
                else -> emptyList()
            }

            cloudConfig.logger.i("Query[${configCode}]",
                    "\n$queryParams, \nEntityProvider：${entityProvider::class.java.simpleName}, \nQueryResult：$result")

            adapter.unwrapResult(queryParams, result)
        } catch (e: Exception) {
            cloudConfig.logger.e("Query[${configCode}]", "query entities failed , reason is $e")
            adapter.unwrapResult(queryParams, emptyList<T>())
        }
    }

    internal companion object {
        fun <T> create(cloudConfig: CloudConfigCtrl, configCode: String, rx: Boolean): QueryExecutor<T> {
            return if (rx) {
                ObservableQueryExecutor(cloudConfig, configCode)
            } else {
                QueryExecutor(cloudConfig, configCode)
            }
        }
    }
}
