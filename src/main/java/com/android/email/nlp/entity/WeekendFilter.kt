/*
 * When hasDateTimeRange holds, drops the date and returns a new Entity that keeps only exactTime.
 */
package com.android.email.nlp.entity

import com.android.email.nlp.Entity
import com.android.email.nlp.hasDateTimeRange

/**
 * 移除Date中只有周末的Entity
 */
class WeekendFilter : BaseFilter() {

    override fun matches(entity: com.android.email.nlp.Entity) = entity.hasDateTimeRange()

    override fun apply(entity: com.android.email.nlp.Entity) = Entity(null, entity.exactTime)
}
