/*
 * Whenever isExactTimeValid returns false, drops exactTime and returns a new Entity that keeps
 * only the date.
 */
package com.android.email.nlp.entity

import com.android.email.nlp.Entity
import com.android.email.nlp.isExactTimeValid

/**
 * 筛选无效的时间
 */
class TimeInvalidFilter : BaseFilter() {

    override fun matches(entity: com.android.email.nlp.Entity) = !entity.isExactTimeValid()

    override fun apply(entity: com.android.email.nlp.Entity) = Entity(entity.date, null)
}
