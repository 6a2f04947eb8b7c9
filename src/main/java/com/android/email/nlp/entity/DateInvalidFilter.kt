/*
 * Clears an entity entirely when its date text contains 号, fails isDateValueValid and has no
 * exactTime to fall back on.
 */
package com.android.email.nlp.entity

import com.android.email.nlp.Entity
import com.android.email.nlp.isDateValueValid

/**
 * 筛选无效的日期
 */
class DateInvalidFilter : BaseFilter() {

    override fun matches(entity: com.android.email.nlp.Entity): Boolean {
        // A null date, or a date whose value is null or lacks 号, is left untouched.
        if (entity.date == null) return false
        if (entity.date.value?.contains('号') != true)
            return false
        return !entity.isDateValueValid() && entity.exactTime == null
    }

    override fun apply(entity: com.android.email.nlp.Entity) = Entity(null, null)
}
