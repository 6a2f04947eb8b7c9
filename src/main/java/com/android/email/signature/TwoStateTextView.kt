package com.android.email.signature

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The text of the information security row: the safetyText binding sets it to the on or the off
 * wording.
 */
class TwoStateTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
