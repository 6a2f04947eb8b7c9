/*
 * Strategy producing an NLPDateTime; nowMillis is the overridable clock.
 */
package com.android.email.nlp.recurrence

import com.android.email.nlp.NLPDateTime

internal interface Recurrence {

    fun toDateTime(): NLPDateTime?

    fun nowMillis(): Long = System.currentTimeMillis()
}
