/*
 * When hasDateOnly holds, drops the date and returns a new Entity that keeps only exactTime.
 */
package com.android.email.nlp.entity

import com.android.email.nlp.Entity
import com.android.email.nlp.hasDateOnly

/**
 * 移除Date中只有月和年的Entity
 */
class OnlyMonthDateFilter : BaseFilter() {

    override fun matches(entity: com.android.email.nlp.Entity) = entity.hasDateOnly()

    override fun apply(entity: com.android.email.nlp.Entity) = Entity(null, entity.exactTime)
}
