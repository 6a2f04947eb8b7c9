/*
 * When hasExactTimeRange holds, drops exactTime and returns a new Entity that keeps only the date.
 */
package com.android.email.nlp.entity

import com.android.email.nlp.Entity
import com.android.email.nlp.hasExactTimeRange

/**
 * 从时间区间中分离中指定时间
 */
class TimeNowFilter : BaseFilter() {

    override fun matches(entity: com.android.email.nlp.Entity) = entity.hasExactTimeRange()

    override fun apply(entity: com.android.email.nlp.Entity) = Entity(entity.date, null)
}
