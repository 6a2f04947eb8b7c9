/*
 * Extends the COUI alert dialog builder with a boolean flag that setFlag stores through applyFlag;
 * show defers unchanged to the base builder.
 */
package com.android.email.widget

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.android.email.utils.ObjectConstructInjector
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

class EmailAlertDialogBuilder : COUIAlertDialogBuilder {

    private var flag: Boolean = false

    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * Returns the same builder so the call can be chained.
     */
    fun setFlag(flag: Boolean) : COUIAlertDialogBuilder {
        applyFlag(flag)
        return this
    }

    fun applyFlag(flag: Boolean) {
        ObjectConstructInjector
        this.flag = flag
    }

    override fun show(): AlertDialog {
        return super.show()
    }
}
