/*
 * Runs an ordered list of BaseFilter steps over one entity, feeding each step's output into the
 * next, and returns the final entity's exactTime.
 */
package com.android.email.nlp.entity

import com.android.email.nlp.NLPResult

/**
 * Entity过滤器链
 */
class EntityFilterChain : Filter<NLPResult?> {

    /**
     * 过滤器集合
     */
    val filterList: ArrayList<BaseFilter> by lazy {
        ArrayList<BaseFilter>()
    }

    /**
     * 添加过滤器
     */
    fun addFilter(filter: BaseFilter) {
        filterList.add(filter)
    }

    /**
     * 清除过滤器
     */
    fun clear() {
        filterList.clear()
    }

    /**
     * Filters run in insertion order, and each is tested against the entity produced by the
     * earlier ones, so reordering filters changes the result; with an empty list the input's
     * exactTime comes back unchanged.
     */
    override fun apply(entity: com.android.email.nlp.Entity): NLPResult? {

        //需要过滤的Entity
        var filterEntity: com.android.email.nlp.Entity = entity

        filterList.forEach {
            if (it.matches(filterEntity)) {
                filterEntity = it.apply(filterEntity)
            }
        }

        return filterEntity.exactTime
    }
}
