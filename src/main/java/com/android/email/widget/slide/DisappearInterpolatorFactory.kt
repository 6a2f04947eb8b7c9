/*
 * Builds a new PathInterpolator on each call from one fixed cubic Bézier curve.
 */
package com.android.email.widget.slide

import android.view.animation.PathInterpolator

internal object DisappearInterpolatorFactory : () -> PathInterpolator {
    override fun invoke(): PathInterpolator {
        return PathInterpolator(0.17f, 0.17f, 0.67f, 1f)
    }
}
