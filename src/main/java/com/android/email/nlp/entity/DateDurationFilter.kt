/*
 * When hasDateTime holds, drops the date and returns a new Entity that keeps only the input's
 * exactTime.
 */
package com.android.email.nlp.entity

import com.android.email.nlp.Entity
import com.android.email.nlp.hasDateTime

/**
 * 拆分日期区间
 */
class DateDurationFilter : BaseFilter() {

    override fun matches(entity: com.android.email.nlp.Entity) = entity.hasDateTime()

    override fun apply(entity: com.android.email.nlp.Entity) = Entity(null, entity.exactTime)
}
