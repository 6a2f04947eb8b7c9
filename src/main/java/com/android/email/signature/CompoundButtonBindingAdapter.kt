/*
 * Adds two-way data binding for android:checked on CompoundButton. setChecked pushes model values
 * into the view. bindCheckedListener installs a single change listener that forwards to any user
 * listener and tells the binding to read the checked state back.
 */
package com.android.email.signature

import android.widget.CompoundButton
import androidx.databinding.BindingAdapter
import androidx.databinding.BindingMethods
import androidx.databinding.InverseBindingListener
import androidx.databinding.InverseBindingMethod
import androidx.databinding.InverseBindingMethods

@BindingMethods
@InverseBindingMethods(
        InverseBindingMethod(type = CompoundButton::class, attribute = "android:checked")
)
object CompoundButtonBindingAdapter {

    @JvmStatic
    @BindingAdapter("android:checked")
    fun setChecked(view: CompoundButton, newValue: Boolean) {
        // Writing only on a real change means pushing the model's own value back into the view
        // does not start another round of updates.
        if (view.isChecked != newValue)
            view.isChecked = newValue
    }

    @BindingAdapter(value = ["android:onCheckedChanged", "android:checkedAttrChanged"], requireAll = false)
    @JvmStatic
    fun bindCheckedListener(view: CompoundButton, listener: CompoundButton.OnCheckedChangeListener?, inverseListener: InverseBindingListener?) {
        // A button holds only one OnCheckedChangeListener, so when both are bound they are merged:
        // the user listener runs first, then onChange.
        if (inverseListener == null)
            view.setOnCheckedChangeListener(listener)
        else
            view.setOnCheckedChangeListener { buttonView, isChecked ->
                listener?.onCheckedChanged(buttonView, isChecked)
                inverseListener.onChange()
            }
    }

}
