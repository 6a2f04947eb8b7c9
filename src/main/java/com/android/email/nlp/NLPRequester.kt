/*
 * Sends a request body to the shared semantic parser adapter and returns its text output.
 */
package com.android.email.nlp

class NLPRequester {
    private val adapter: NLPSemanticParserAdapter = NLPSemanticParserAdapter.getInstance()

    fun request(body: String): String {
        return adapter.process2(body)
    }
}
