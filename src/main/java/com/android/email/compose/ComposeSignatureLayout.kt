/*
 * A LinearLayout that intercepts every touch event, so its children never receive touches and the
 * layout's own touch handling gets them.
 */
package com.android.email.compose

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

class ComposeSignatureLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

}
