/*
 * When hasExactTimeDateTime holds, drops exactTime and returns a new Entity that keeps only the
 * date.
 */
package com.android.email.nlp.entity

import com.android.email.nlp.Entity
import com.android.email.nlp.hasExactTimeDateTime

/**
 * 拆分时间区间
 */
class TimeDurationFilter : BaseFilter() {

    override fun matches(entity: com.android.email.nlp.Entity) = entity.hasExactTimeDateTime()

    override fun apply(entity: com.android.email.nlp.Entity) = Entity(entity.date, null)
}
