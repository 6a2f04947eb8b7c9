package com.android.email.conversation

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * The scrolling body of the reading screen: the message header, text and attachments scroll
 * together in it. The split-window mask hands its touches on to this view.
 */
class EmailScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr)
