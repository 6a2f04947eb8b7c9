package com.android.email.utils.uiconfig

import com.garberex.responsiveui.config.UIConfig
import com.garberex.responsiveui.config.UIScreenSize

/**
 * Data class to hold parameters for indentation calculation.
 *
 * @property uiConfig The current UIConfig.
 * @property colCount The number of columns.
 * @property existMargin The margin already present.
 * @property screenSize The screen size.
 * @property layoutWidth The layout width.
 * @property isParent A flag indicating if the current context is a parent item.
 * @property isChild A flag indicating if the current context is a child item.
 * @property useColumn Flag to control whether to use a column-based layout.
 * @property times A multiplier, 1 by default.
 */
data class IndentParams(
    var uiConfig: UIConfig? = null,
    var colCount: Int = 0,
    var existMargin: Int = 0,
    var screenSize: UIScreenSize? = null,
    var layoutWidth: Int = 0,
    var isParent: Boolean = false,
    var isChild: Boolean = false,
    var useColumn: Boolean = true,
    var times: Int = 1,
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun fromChild(isChild: Boolean = true, useColumn: Boolean = true) = IndentParams(
            isChild = isChild,
            useColumn = useColumn,
        )
    }
}
