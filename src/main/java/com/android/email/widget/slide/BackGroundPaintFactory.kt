/*
 * Returns a fresh default Paint on each call, never a shared one.
 */
package com.android.email.widget.slide

import android.graphics.Paint

internal object BackGroundPaintFactory : () -> Paint {
    override fun invoke(): Paint {
        return Paint()
    }
}
