/*
 * A footer preference that, each time its row is bound, sets the row's top margin to the
 * preference_spec_size dimension.
 */
package com.android.email.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.preference.PreferenceViewHolder

import com.android.email.R
import com.garberex.appcompat.preference.COUIPagerFooterPreference

/**
 * This class is to add marginTop of FooterPreference
 */
class PreferenceFooterMarginTop(context: Context?, attrs: AttributeSet?) :
    COUIPagerFooterPreference(context, attrs) {
    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        val view = holder?.itemView
        // A null holder, or a row whose params carry no margins, is left as it is.
        if (view?.layoutParams is ViewGroup.MarginLayoutParams) {
            val layoutParams: ViewGroup.MarginLayoutParams =
                view.layoutParams as ViewGroup.MarginLayoutParams
            // getDimensionPixelSize converts the dimension to whole pixels.
            layoutParams.topMargin = view.context.resources
                .getDimensionPixelSize(R.dimen.preference_spec_size)
        }
    }
}
