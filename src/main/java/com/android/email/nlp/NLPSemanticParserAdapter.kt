/*
 * Wraps the semantic parser in a single shared instance. Creating that instance loads the model
 * from a path under the app's files directory, and process2 runs text through the parser only once
 * a load has succeeded.
 */
package com.android.email.nlp

import androidx.annotation.VisibleForTesting
import com.android.email.EmailApplication
import com.sybetro.cu.ssa.SemanticParser
import java.io.File

class NLPSemanticParserAdapter @VisibleForTesting private constructor() {
    private val app: EmailApplication = EmailApplication.getApplication()
    private val modelPath = app.filesDir.path + File.separator + NLP.CONFIG_PATH
    /**
     * Set from the result of initModel, so it stays false until a load succeeds.
     */
    private var modelReady = false

    init {
        loadModel()
    }

    private fun loadModel() {
        modelReady = SemanticParser.initModel(app, modelPath)
    }

    fun process2(text: String): String {
        if (modelReady) {
            return SemanticParser.process(text, "")
        } else {
            // Model not loaded yet: retry loading and return an empty result
            loadModel()
        }
        // The call that retries the load still returns an empty string, even if that load
        // succeeds.
        return ""
    }

    companion object {
        @JvmStatic
        fun getInstance(): NLPSemanticParserAdapter {
            return SingletonHolder.getAdapter()
        }
    }

    /**
     * The holder object is initialized on first access, so the instance and its model load happen
     * on the first getInstance call.
     */
    private object SingletonHolder {
        private val ADAPTER = NLPSemanticParserAdapter()

        fun getAdapter(): NLPSemanticParserAdapter {
            return ADAPTER
        }
    }
}
