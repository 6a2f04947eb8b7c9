/*
 * When hasDateRange holds, drops the date and returns a new Entity that keeps only exactTime.
 */
package com.android.email.nlp.entity

import com.android.email.nlp.Entity
import com.android.email.nlp.hasDateRange

/**
 * 移除Date中只有年的Entity
 */
class OnlyYearDateFilter : BaseFilter() {

    override fun matches(entity: com.android.email.nlp.Entity) = entity.hasDateRange()

    override fun apply(entity: com.android.email.nlp.Entity) = Entity(null, entity.exactTime)
}
