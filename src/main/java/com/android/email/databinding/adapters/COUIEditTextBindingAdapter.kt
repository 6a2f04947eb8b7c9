/*
 * Lets two-way data binding read the noEllipsisText attribute back from a COUIEditText, re-reading
 * the value whenever the view fires its textAttrChanged event.
 */
package com.android.email.databinding.adapters

import androidx.annotation.RestrictTo
import androidx.databinding.InverseBindingAdapter
import com.garberex.appcompat.edittext.COUIEditText
import kotlin.jvm.JvmStatic

@RestrictTo(RestrictTo.Scope.LIBRARY)
object COUIEditTextBindingAdapter {

    @JvmStatic
    @InverseBindingAdapter(attribute = "noEllipsisText", event = "textAttrChanged")
    @Suppress("unused")
    fun getNoEllipsisText(view: COUIEditText): String {
        return view.couiEditTexttNoEllipsisText
    }
}
