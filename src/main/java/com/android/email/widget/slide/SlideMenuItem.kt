/*
 * Models a slide-menu entry with two looks: the base class's icon and text, and a secondary icon
 * and text. A state value picks between them, and toggleState flips that state. getCurrentIcon and
 * getCurrentText read the state and return the primary pair only for STATE_ENABLED. The setters
 * that take resource ids look the resource up at once and store the result, so later reads don't
 * touch resources.
 */
package com.android.email.widget.slide

import android.content.Context
import android.graphics.drawable.Drawable
import com.android.email.R
import com.android.email.utils.ResourcesUtils
import com.garberex.appcompat.slideview.COUISlideMenuItem

class SlideMenuItem(
    context: Context,
    private var position: Int,
    iconRes: Int
) : COUISlideMenuItem(context, ResourcesUtils.getDrawable(iconRes)) {

    companion object {
        const val STATE_ENABLED = 1
        /**
         * setState accepts any int, and any value other than STATE_ENABLED selects the secondary
         * icon and text.
         */
        const val STATE_DISABLED = 2
    }

    private var textRes: Int = 0
    private var secondaryTextRes: Int = 0
    private var iconColorRes: Int = 0
    private var iconColor: Int = 0
    private var secondaryIconRes: Int = 0
    private var visible: Boolean = true
    private var state: Int = STATE_ENABLED
    /**
     * Stays null until setSecondaryIconRes gets a nonzero id, so the disabled state shows no icon
     * until then.
     */
    private var secondaryIcon: Drawable? = null

    private var secondaryText: String? = null
    private var width: Int = ResourcesUtils.getDimensionPixelSize(R.dimen.list_item_round_menu_item_width)

    /**
     * STATE_ENABLED becomes STATE_DISABLED, and any other value becomes STATE_ENABLED.
     */
    fun toggleState() {
        this.state = if (state == STATE_ENABLED) STATE_DISABLED else STATE_ENABLED
    }

    fun getCurrentIcon(): Drawable? {
        return if (state == STATE_ENABLED) icon else secondaryIcon
    }

    fun getCurrentText(): CharSequence? {
        return if (state == STATE_ENABLED) text else secondaryText
    }

    fun getIconColor(): Int {
        return this.iconColor
    }

    fun isVisible(): Boolean {
        return this.visible
    }

    fun getState(): Int {
        return this.state
    }

    fun getWidth(): Int {
        return this.width
    }

    fun getPosition(): Int {
        return this.position
    }

    fun setIconColorRes(iconColorRes: Int) {
        this.iconColorRes = iconColorRes
        // The color is resolved here, so getIconColor returns 0 until this runs.
        this.iconColor = ResourcesUtils.getColor(this.iconColorRes)
    }

    fun setTextRes(textRes: Int) {
        this.textRes = textRes
        setText(this.textRes)
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    fun setState(state: Int) {
        this.state = state
    }

    fun setSecondaryIconRes(secondaryIconRes: Int) {
        this.secondaryIconRes = secondaryIconRes
        // An id of 0 clears the secondary icon instead of looking it up.
        this.secondaryIcon = if (secondaryIconRes != 0) { ResourcesUtils.getDrawable(this.secondaryIconRes)} else null
    }

    fun setSecondaryTextRes(secondaryTextRes: Int) {
        this.secondaryTextRes = secondaryTextRes
        this.secondaryText =  ResourcesUtils.getString(this.secondaryTextRes)
    }
}
