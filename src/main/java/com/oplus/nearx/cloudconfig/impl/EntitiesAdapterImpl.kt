/*
 * Adapts config queries to a declared return type: the factory inspects the type once, and execute
 * runs each query against it. For Observable<Foo> the adapter records Foo's raw class in
 * observable mode; any other type is recorded as its own raw class. execute builds
 * EntityQueryParams and lets the parameter handlers fill them from the call arguments. It then
 * hands them to a QueryExecutor along with this adapter, which acts as the IDataWrapper that
 * unwraps results.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.EntityAdapter
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import com.oplus.nearx.cloudconfig.bean.MethodParams
import com.oplus.nearx.cloudconfig.observable.Observable
import com.oplus.nearx.cloudconfig.util.getParameterType
import com.oplus.nearx.cloudconfig.util.getRawType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 实体转换
 */
internal open class EntitiesAdapterImpl<T : Any, R : Any> protected constructor(
    ccfit: CloudConfigCtrl,
    private val returnType: Type,
    private val entityType: Type,
    private val observable: Boolean
) : EntityAdapter<T, R>, IDataWrapper {

    private val cloudConfig: CloudConfigCtrl = ccfit

    /**
     * For List entities it returns the element's raw class. Observable<List<Foo>> unwraps two
     * levels of type arguments and List<Foo> unwraps one, so both give Foo. The casts require the
     * List to be parameterized.
     */
    open fun getEntityType(): Type {
        return if (entityType == List::class.java) {
            // List 时取其元素的原始类型
            getRawType(
                if (observable) {
                    getParameterType(0, getParameterType(0, returnType as ParameterizedType) as ParameterizedType)
                } else {
                    getParameterType(0, returnType as ParameterizedType)
                }
            )
        } else {
            entityType
        }
    }

    override fun <ResultT, ReturnT> unwrapResult(queryParams: EntityQueryParams, list: List<ResultT>?): ReturnT? {
        // Delegates to the shared IDataWrapper.wrapper, so every adapter unwraps results the same
        // way.
        return IDataWrapper.wrapper.unwrapResult<ResultT, ReturnT>(queryParams, list)
    }


    companion object {
        fun getFactory(): EntityAdapter.Factory {
            return FACTORY
        }

        private val FACTORY =
            object : EntityAdapter.Factory {
                override fun create(
                    returnType: Type,
                    annotations: Array<Annotation>,
                    cloudConfig: CloudConfigCtrl
                ): EntityAdapter<*, *>? {
                    val rawType = getRawType(returnType)

                    when (rawType) {
                        Observable::class.java -> {
                            // A raw Observable fails here with IllegalStateException, since its
                            // element type cannot be read.
                            check(returnType is ParameterizedType) {
                                "Observable return type must be parameterized as Observable<Foo> or Observable<? extends Foo>"
                            }

                            val entityClass = getRawType(getParameterType(0, returnType))
                            return EntitiesAdapterImpl<Any, Any>(
                                ccfit = cloudConfig,
                                returnType = returnType,
                                entityType = entityClass,
                                observable = true
                            )
                        }
                        else -> {
                            // Every non-Observable type gets an adapter, so this factory never
                            // returns null.
                            return EntitiesAdapterImpl<Any, Any>(
                                ccfit = cloudConfig,
                                returnType = returnType,
                                entityType = rawType,
                                observable = false
                            )
                        }
                    }
                }
            }
    }

    override fun execute(
        s: String?,
        methodParams: MethodParams,
        args: Array<Any>
    ): R? {
        val configCode = s ?: methodParams.configCode
        val queryParams =
            EntityQueryParams(
                configCode,
                options = listOf(
                    returnType,
                    entityType,
                    getEntityType()
                )
            )

        var index = 0
        val handlerArray = methodParams.parameterHandlers
        // index advances only for non-null handlers, so the n-th non-null handler receives args[n]
        // and null handlers use up no argument.
        handlerArray?.forEach {
            if (it != null) {
                it.handle(queryParams, args?.get(index++))
            }
        }



        // Set after the handlers have run, so the parameter always carries the query's config
        // code.
        queryParams.putParam("config_code", queryParams.configCode)

        // An explicit s overrides the method's config code here as well, matching queryParams.
        return QueryExecutor.create<Any>(
            cloudConfig,
            s ?: methodParams.configCode,
            observable
        ).query(queryParams, this)
    }
}
