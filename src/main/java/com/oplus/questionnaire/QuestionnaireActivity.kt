package com.oplus.questionnaire

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import com.oplus.questionnaire.utils.H5_SERVICE_ID
import com.oplus.questionnaire.utils.H5_URL_INTENT_KEY

/**
 * Shows the questionnaire page (the "url" extra) of service "id". The page hands no submission
 * back to the app, so leaving it reports "key_submit_result" false and the card stays.
 */
class QuestionnaireActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(H5_URL_INTENT_KEY) ?: "")
    }

    override fun finish() {
        setResult(RESULT_OK, Intent().putExtra(H5_SERVICE_ID, intent.getIntExtra(H5_SERVICE_ID, 0))
            .putExtra("key_submit_result", false))
        super.finish()
    }
}
