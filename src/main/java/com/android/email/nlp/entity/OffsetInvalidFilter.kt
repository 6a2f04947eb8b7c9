/*
 * Drops whichever part of an entity isOffsetInvalid flags, clearing both parts when both are
 * flagged.
 */
package com.android.email.nlp.entity

import com.android.email.nlp.Entity
import com.android.email.nlp.isBothOffsetsInvalid
import com.android.email.nlp.isOffsetInvalid

/**
 * 过滤超出合理范围的偏移量
 */
class OffsetInvalidFilter : BaseFilter() {

    override fun matches(entity: com.android.email.nlp.Entity) =
            isOffsetInvalid(entity.date) || isOffsetInvalid(entity.exactTime)

    override fun apply(entity: com.android.email.nlp.Entity) =
            when {
                // Checked before the single-part branches; otherwise a doubly flagged entity would
                // fall into the date branch and keep its exactTime.
                entity.isBothOffsetsInvalid() -> Entity(null, null)
                isOffsetInvalid(entity.date) -> Entity(null, entity.exactTime)
                else -> Entity(entity.date, null)
            }
}
