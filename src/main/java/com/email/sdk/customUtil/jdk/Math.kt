/*
 * Provides min and max helpers for Int and Long values, plus random doubles drawn from one shared
 * generator that is seeded lazily.
 */
package com.email.sdk.customUtil.jdk

import db.SeedSource
import kotlin.random.Random

object Math {
    fun maxLong(l: Long, l2: Long): Long {
        // On a tie l2 is returned; both values are equal then.
        return if (l <= l2) l2 else l
    }

    fun minInt(i: Int, i2: Int): Int {
        return if (i >= i2) i2 else i
    }

    fun minLong(l: Long, l2: Long): Long {
        return if (l >= l2) l2 else l
    }

    //0.0-1.0
    fun randomDouble(): Double = getRandom().nextDouble()

    @get:JvmName("randomInstance")
    private val random by lazy { Random(0x1ed8b55fac9decL xor SeedSource.seed()) }

    private fun getRandom(): Random {
        return random

    }
}
