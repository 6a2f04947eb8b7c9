/*
 * Turns a list of query results into the value a caller asked for, falling back to the query's
 * default value when nothing was found.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.bean.EntityQueryParams

interface IDataWrapper {
    fun <ResultT, ReturnT> unwrapResult(queryParams: EntityQueryParams, list: List<ResultT>?): ReturnT?

    companion object {

        val wrapper = object : IDataWrapper {
            private fun asList(target: Any?): List<*>? =
                    if (target != null)
                        if (target is List<*>) target else listOf(target)
                    else
                        null

            override fun <ResultT, ReturnT> unwrapResult(queryParams: EntityQueryParams, list: List<ResultT>?): ReturnT? {
                var retList: List<*>? = list
                // A null or empty result list is replaced by the default value, wrapped in a
                // one-element list unless it is already a List.
                if (retList.isNullOrEmpty()) {
                    retList = asList(queryParams.defaultValue) // 默认值
                }
                // A List return type gets the whole list; any other type gets the first element or
                // null. For example, empty results with default "a" and a String return type give
                // ["a"] and then "a".
                return if (List::class.java == queryParams.returnType) { // 返回列表
                    retList as ReturnT?
                } else {
                    if (retList.isNullOrEmpty()) {
                        null
                    } else {
                        retList[0] as ReturnT?
                    }
                }
            }
        }
    }
}
