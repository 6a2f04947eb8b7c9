/*
 * A clickable span that runs an optional callback when tapped and colors its text from a color
 * state list.
 */
package com.android.email.widget

import android.content.res.ColorStateList
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class EmailClickableSpan(private val textColor: ColorStateList?) :
    ClickableSpan() {

    private var clickListener: (() -> Unit)? = null

    fun setClickListener(listener: (() -> Unit)?) {
        this.clickListener = listener
    }

    companion object {
        fun create(textColor: ColorStateList?): EmailClickableSpan {
            return EmailClickableSpan(textColor)
        }
    }

    override fun onClick(widget: View) {
        clickListener?.invoke()
    }

    /**
     * Without a super call, the default link color and underline are skipped; a null textColor
     * leaves the paint's color untouched.
     */
    override fun updateDrawState(ds: TextPaint) {
        if (textColor != null) {
            ds.color = textColor.getColorForState(ds.drawableState, 0)
        }
    }
}
