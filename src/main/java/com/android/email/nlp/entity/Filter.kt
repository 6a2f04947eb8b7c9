package com.android.email.nlp.entity

/**
 * 数据过滤器
 */
interface Filter<T> {

    /**
     * 是否需要过滤
     */
    fun matches(entity: com.android.email.nlp.Entity) = true

    /**
     * 进行数据过滤处理
     *
     * @return data
     */
    fun apply(entity: com.android.email.nlp.Entity): T
}
