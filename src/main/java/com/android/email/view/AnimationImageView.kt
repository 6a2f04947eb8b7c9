/*
 * Image view that passes each window visibility change, after the superclass handles it and a
 * debug log records the value, on to an optional listener set by the caller.
 */
package com.android.email.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.android.email.utils.LogUtils

class AnimationImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {
    var visibilityListener: VisibilityListener? = null

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        LogUtils.debug(TAG, " onWindowVisibilityChanged visibility = %d", visibility)
        // Reading the property once into a local keeps the null check and the call on the same
        // listener, even if the field is reassigned.
        val windowVisibilityListener = visibilityListener
        windowVisibilityListener?.onVisibilityChanged(visibility)
    }

    interface VisibilityListener {
        fun onVisibilityChanged(visibility: Int)
    }

    companion object {
        private const val TAG = "AnimationImageView"
    }
}
