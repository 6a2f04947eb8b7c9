/*
 * Always matches, and replaces the entity with one whose date is null and whose exactTime is the
 * input's getCombinedResult.
 */
package com.android.email.nlp.entity

import com.android.email.nlp.Entity
import com.android.email.nlp.getCombinedResult

/**
 * 将Date和Time合并到同一个Entity
 */
@Suppress("unused")
class MergeDateAndTimeFilter : BaseFilter() {

    override fun matches(entity: com.android.email.nlp.Entity) = true

    override fun apply(entity: com.android.email.nlp.Entity) = Entity(null, entity.getCombinedResult())
}
