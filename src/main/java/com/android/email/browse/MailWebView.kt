package com.android.email.browse

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The program's web view for mail content; SignatureWebView renders the signature card in it.
 */
open class MailWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
