/*
 * A frame-layout header that fills the conversation special-item slot but never works out for
 * itself whether to appear. onUpdate ignores its inputs, so shouldDisplayInList reports whatever
 * showInList was set to, which is false by default. setAdapter only stores the callback, and
 * position is fixed at 0.
 */
package com.android.email.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.VisibleForTesting
import com.android.email.browse.ConversationCursor
import com.android.email.providers.Folder

open class SpecialContactEditHeader @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null,
            defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr),
        ConversationSpecialItemView {

    @VisibleForTesting
    internal var listAdapter: AdapterCallback? = null
    @VisibleForTesting
    internal var showInList: Boolean = false
    override val position: Int
        get() = 0

    override val shouldDisplayInList: Boolean
        get() = showInList

    // The folder and cursor are ignored, so calling this never changes showInList.
    override fun onUpdate(folder: Folder?, cursor: ConversationCursor?) {
        // do nothing
    }

    override fun setAdapter(callback: AdapterCallback?) {
        listAdapter = callback
    }
}
