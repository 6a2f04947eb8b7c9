/*
 * Shows a signature option image that switches between a chosen and an unchosen look. setChosen
 * stores the flag and calls updateDrawables. For both the background and the image,
 * updateDrawables takes the first state of a StateListDrawable when chosen and the last state
 * otherwise. The image's list is kept in imageStates, so later calls can still find it after the
 * view shows only one of its states.
 */
package com.android.email.signature

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.android.email.R
import com.android.email.utils.ResourcesUtils
import com.garberex.appcompat.contextutil.COUIContextUtil

open class SignatureImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
): AppCompatImageView(context, attrs, defStyleAttr) {

    private var isChose = false

    /**
     * After setImageDrawable swaps the list for one of its states, this field is the only way back
     * to the list.
     */
    private var imageStates: StateListDrawable? = null

    fun setChosen(isChosen: Boolean) {
        this.isChose = isChosen
        updateDrawables()
    }

    fun isChosen(): Boolean  {
        return this.isChose
    }

    protected open fun updateDrawables() {
        // If the resource is not a StateListDrawable, or has a single state, the background stays
        // as it is.
        val backgrounds = ResourcesUtils.getDrawable(R.drawable.signature_style_item_background) as? StateListDrawable
        backgrounds?.let { background ->
            if (background.stateCount > 1) {
                if (this.isChose) {
                    var target = background.getStateDrawable(0)
                    target?.let {
                        if (it is GradientDrawable) {
                            // Adds a 5 px stroke in the theme's couiColorPrimary to the first
                            // state when it is a GradientDrawable.
                            it.setStroke(5, COUIContextUtil.getAttrColor(context, com.oplus.sauaar.R.attr.couiColorPrimary))
                        }
                    }
                    setBackground(target)
                } else {
                    setBackground(background.getStateDrawable(background.stateCount - 1))
                }
            }
        }

        val current = getDrawable()
        if (current is StateListDrawable) imageStates = current
        // On the first call, current is the list itself. On a later call, current is one of its
        // states and is matched by identity against imageStates. Any other drawable gives null,
        // and the image is left unchanged.
        val imageStateList = if (current is StateListDrawable) current else imageStates?.takeIf { s ->
            (0 until s.stateCount).any { s.getStateDrawable(it) === current }
        }
        imageStateList?.let { background ->
            if (background.stateCount > 1) {
                if (isChose) {
                    setImageDrawable(background.getStateDrawable(0))
                } else {
                    setImageDrawable(background.getStateDrawable(background.stateCount - 1))
                }
            }
        }
    }

}
