/*
 * Always returns zero, so this margin never adds any offset.
 */
package com.android.email.widget.slide

internal object RoundRectMenuLeftMarginFactory : () -> Int {
    override fun invoke(): Int {
        return 0
    }
}
