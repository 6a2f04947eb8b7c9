/*
 * Wraps COUIEditText touch handling so that a throw during it is logged and the event is reported
 * as unhandled.
 */
package com.android.email.oplusui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.android.email.utils.LogUtils
import com.garberex.appcompat.edittext.COUIEditText

/**
 * COUIEditTextEx overrides onTouchEvent so that exceptions thrown
 * by COUIEditText are logged instead of crashing.
 */

class COUIEditTextEx @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?=null,
    defStyleAttr: Int = 0
): COUIEditText(context,attrs,defStyleAttr) {
    companion object {

        private const val TAG = "COUIEditTextEx"
    }

    /**
     * Catches every Throwable, Errors included, and returns false so the touch counts as not
     * consumed.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return try {
            super.onTouchEvent(event)
        }catch (e:Throwable){
            LogUtils.debug(TAG, "COUIEditText Happened exception(${e.message}) ")
            false
        }
    }
}
