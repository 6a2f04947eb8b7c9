/*
 * Relays every finished text edit to a data-binding inverse listener, so the bound value can be
 * pulled back from the view after each change.
 */
package com.android.email.databinding.adapters

import android.text.Editable
import android.text.TextWatcher
import androidx.databinding.InverseBindingListener

class NoEllipsisTextWatcher : TextWatcher {
    /**
     * Stays null until binding code assigns it; while it is null, edits are ignored.
     */
    var listener: InverseBindingListener? = null

    override fun beforeTextChanged(
        s: CharSequence?, start: Int,
        count: Int, after: Int,
    ) {
        // do nothing
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int,
    ) {
        // do nothing
    }

    override fun afterTextChanged(s: Editable?) {
        listener?.onChange()
    }
}
