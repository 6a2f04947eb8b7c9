/*
 * Supplies a new COUILinearInterpolator on every call, so callers never share one instance.
 */
package com.android.email.widget.slide

import com.garberex.appcompat.animation.COUILinearInterpolator

internal object AppearInterpolatorFactory : () -> COUILinearInterpolator {
    override fun invoke(): COUILinearInterpolator {
        return COUILinearInterpolator()
    }
}
