/*
 * Returns the dimension conv_list_item_round_padding_vertical in pixels, resolved through
 * ResourcesUtils on each call.
 */
package com.android.email.widget.slide

import com.android.email.R
import com.android.email.utils.ResourcesUtils

internal object RoundRectVerticalPaddingFactory : () -> Int {
    override fun invoke(): Int {
        return ResourcesUtils.getDimensionPixelSize(R.dimen.conv_list_item_round_padding_vertical)
    }
}
