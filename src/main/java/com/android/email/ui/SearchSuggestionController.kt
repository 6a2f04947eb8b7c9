/*
 * Keeps the in-memory list of recent search queries shown by the suggestions panel, and passes
 * saving, clearing and querying of stored history to a suggestions provider. The constructor
 * registers itself as the panel's controller, and the panel later reads getSuggestions() and calls
 * back into it. saveRecentQuery puts the trimmed query at the front of the list, refreshes the
 * panel and starts a background save. While that save runs, saveInProgress is set, so clearHistory
 * only marks the provider clear as pending, and the save task performs it in onPostExecute. The
 * noSuggestions flag records whether the last history query came back empty and lets loadHistory
 * skip the panel.
 */
package com.android.email.ui

import android.database.Cursor
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.android.email.providers.SearchRecentSuggestionsProvider
import com.android.email.providers.SuggestionsProvider
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import com.android.email.utils.ResourcesUtils
import com.android.email.worker.ContextCoroutineTask
import java.lang.ref.WeakReference

/**
 *  Controller for [SearchSuggestionsPanel].
 */
class SearchSuggestionController(
        private var panel: SearchSuggestionsPanel,
        private var colorSearchController: ColorSearchController
) {
    private val suggestionsProvider: SearchRecentSuggestionsProvider = SuggestionsProvider()
    /**
     * Set from the save task's shouldExecute until its onPostExecute; while it is true,
     * clearHistory only marks the clear as pending.
     */
    private var saveInProgress: Boolean = false
    private var clearHistoryPending: Boolean = false
    /**
     * Holds the most recent query first; the panel may hold this same list object after
     * refreshSuggestions or showSuggestions, so a change made by either side is seen by both.
     */
    private var suggestions = mutableListOf<String>()
    private var noSuggestions: Boolean = false
    private var saveTask: SaveRecentQueryTask? = null

    init {
        panel.controller = this
    }

    fun clearRecentSuggestions() {
        suggestionsProvider.clearRecentSuggestions()
    }

    fun clearSuggestions() {
        suggestions.clear()
        panel.refreshSuggestions()
    }

    fun getSuggestions(): MutableList<String> {
        return suggestions
    }

    fun isNoSuggestions(): Boolean {
        // Touches the injector object before reading the flag
        ObjectConstructInjector
        return noSuggestions
    }

    fun loadHistory() {
        if (isNoSuggestions()) {
            LogUtils.debug("Email-Search", "loadHistory and no history")
            return
        }
        // Only an empty list calls showSuggestions, which in that case starts a query of stored
        // history.
        if (suggestions.isEmpty()) {
            panel.showSuggestions()
        }
    }

    fun clearHistory() {
        suggestions.clear()
        clearHistoryPending = saveInProgress
        if (!clearHistoryPending) {
            suggestionsProvider.clearHistory()
        }
    }

    fun reset() {
        clearSuggestions()
        panel.cancelTasks()
        saveTask?.cancel()
    }

    fun submitQuery(query: String) {
        colorSearchController.setSearchQuery(query)
    }

    @VisibleForTesting
    fun addSuggestion(query: String) {
        // Removing first keeps queries unique; adding "b" to ["a","b"] gives ["b","a"].
        suggestions.remove(query)
        suggestions.add(0, query)
        panel.refreshSuggestions()
    }

    fun querySuggestions(selection: String?): Cursor? {
        return suggestionsProvider.querySuggestions(selection)
    }

    fun saveRecentQuery(queryText: String) {
        if (TextUtils.isEmpty(queryText.trim())) {
            return
        }
        markNoSuggestions(false)
        val query = queryText.trim()
        addSuggestion(query)
        // Only the newest save task is kept, and a previous one still running is cancelled before
        // the replacement starts.
        saveTask?.cancel()
        val newTask = SaveRecentQueryTask(this)
        newTask.execute(query)
        saveTask = newTask
    }

    fun updateNoSuggestions(b: Boolean) {
        markNoSuggestions(b)
    }

    fun markNoSuggestions(noSuggestions: Boolean) {
        // Touches the injector object before storing the flag
        ObjectConstructInjector
        this.noSuggestions = noSuggestions
    }

    class SaveRecentQueryTask(controller: SearchSuggestionController) :
            ContextCoroutineTask<String?, Void, Void?>(ResourcesUtils.getApplicationContext()) {
        private var controllerRef = WeakReference(controller)

        override fun shouldExecute(): Boolean {
             val controller = controllerRef.get()
             controller?.saveInProgress = true
             return true
        }

        override fun doInBackground(vararg query: String?): Void? {
            if (query.isEmpty() || query[0] == null) {
                return null
            }
            val controller = controllerRef.get()
            controller?.suggestionsProvider?.saveRecentQuery(query[0])
            return null
        }

        override fun onPostExecute(result: Void?) {
            val controller = controllerRef.get()
            if (controller != null) {
                if (controller.clearHistoryPending) {
                    controller.suggestionsProvider.clearHistory()
                    controller.clearHistoryPending = false
                }
                controller.saveInProgress = false
            }
        }
    }
}
