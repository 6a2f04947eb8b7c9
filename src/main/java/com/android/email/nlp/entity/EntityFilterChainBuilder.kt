/*
 * Adds filters to one lazily created chain; build returns that same instance, so later addFilter
 * calls still change a chain already handed out.
 */
package com.android.email.nlp.entity

/**
 * Entity过滤器链构建器
 */
class EntityFilterChainBuilder {

    /**
     * 创建一个Entity过滤器链
     */
    val filterChain: EntityFilterChain by lazy {
        EntityFilterChain()
    }

    /**
     * 添加过滤器
     */
    fun addFilter(filter: BaseFilter): EntityFilterChainBuilder {
        filterChain.addFilter(filter)
        return this
    }

    /**
     * 创建EntityFilterChain
     */
    fun build(): EntityFilterChain {
        return filterChain
    }
}
