/*
 * Shows recent search queries as clickable chips under a header, with a clear action that wipes
 * stored history. It takes its list from the controller that registers itself in controller, and
 * clicking a chip submits that chip's text back to the controller as the search query.
 * showSuggestions reuses the controller's in-memory list when it has entries; otherwise it starts
 * QuerySuggestionsTask, which reads the provider's cursor in the background and hands the results
 * to setSuggestionResults and to the controller's no-suggestions flag. Both background tasks hold
 * weak references, so a finished task does nothing once the controller or panel is gone. Only the
 * latest task of each kind is kept for cancelling.
 */
package com.android.email.ui

import android.app.SearchManager
import android.content.Context
import android.database.Cursor
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.VisibleForTesting
import com.android.email.R
import com.android.email.utils.ResourcesUtils
import com.android.email.worker.ContextCoroutineTask
import com.garberex.appcompat.chip.COUIChip
import com.garberex.appcompat.textutil.COUIChangeTextUtil
import com.google.android.material.chip.ChipGroup
import java.lang.ref.WeakReference

/**
 *  Panel for combining suggestions and suggestion history.
 */
class SearchSuggestionsPanel @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs), View.OnClickListener {
    var controller: SearchSuggestionController? = null
    @VisibleForTesting
    internal var suggestions = mutableListOf<String>()
    @VisibleForTesting
    internal var clearTask: ClearSuggestionsTask? = null
    @VisibleForTesting
    internal var queryTask: QuerySuggestionsTask? = null
    @VisibleForTesting
    internal val searchSuggestionsHeader: View by lazy { findViewById(R.id.ll_search_suggestions_header) }
    @VisibleForTesting
    internal val suggestionGroup by lazy { findViewById<ChipGroup>(R.id.suggestion_chip_group) }

    private fun onChipClicked(panel: SearchSuggestionsPanel, chip: COUIChip, view: View) {
        controller?.submitQuery(chip.text.toString())
    }

    @VisibleForTesting
    fun startClearSuggestions() {
        // A clear that is already running is cancelled so only one is tracked; the in-memory list
        // is emptied at once, before the stored history is cleared in the background.
        clearTask?.cancel()
        controller?.let {
            it.clearSuggestions()
            val newTask = createClearTask(it)
            newTask.execute()
            clearTask = newTask
        }
    }

    @VisibleForTesting
    fun createClearTask(ctrl: SearchSuggestionController): ClearSuggestionsTask {
        return ClearSuggestionsTask(ctrl)
    }

    @VisibleForTesting
    fun createQueryTask(controller: SearchSuggestionController, panel: SearchSuggestionsPanel): QuerySuggestionsTask {
        return QuerySuggestionsTask(controller, panel)
    }

    @VisibleForTesting
    fun refreshChips() {
        // Chips are rebuilt from scratch on each call, so an empty list leaves the group with no
        // chips.
        suggestionGroup.removeAllViews()
        if (suggestions.isNotEmpty()) {
            for (s in suggestions) {
                val chipItem = LayoutInflater.from(context).inflate(
                        R.layout.search_suggestions_list_item, suggestionGroup, false)
                val chip = chipItem as COUIChip
                chip.text = s
                chip.setOnClickListener { View -> onChipClicked(this, chip, View) }

                COUIChangeTextUtil.adaptFontSize(chip, 4)

                suggestionGroup.addView(chip)
            }
        }
    }

    fun refreshSuggestions() {
        controller?.let {
            // The panel takes the controller's list object itself rather than a copy, so later
            // edits there appear on the next refresh.
            suggestions = it.getSuggestions()
        }
        refreshChips()
        searchSuggestionsHeader.visibility = if (suggestions.isNotEmpty()) View.VISIBLE else View.GONE
    }

    fun cancelTasks() {
        clearTask?.cancel()
        queryTask?.cancel()
    }

    fun setSuggestionResults(queryResults: List<String>) {
        // If suggestions is the controller's own list, clearing and refilling it here also
        // replaces the controller's entries, which later lets showSuggestions treat them as
        // preloaded.
        suggestions.clear()
        suggestions.addAll(queryResults)
        refreshChips()
        searchSuggestionsHeader.visibility = if (queryResults.isNotEmpty()) View.VISIBLE else View.GONE
    }

    fun showSuggestions() {
        queryTask?.cancel()

        // If this is called multiple times and we've preloaded the suggestions
        // list, just show the list
        controller?.let {
            suggestions = it.getSuggestions()
            refreshChips()
        }
        if (suggestions.isNotEmpty()) {
            searchSuggestionsHeader.visibility = View.VISIBLE
        } else {
            // If there are no preloaded suggestions, fetch from the DB
            controller?.let {
                val newTask = createQueryTask(it, this)
                newTask.execute()
                queryTask = newTask
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search_history_clear -> {
                // Clear the recent queries
                startClearSuggestions()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The clear button is wired here because its view can be found only after inflation
        // finishes; onClick routes its id to startClearSuggestions.
        findViewById<View>(R.id.tv_search_history_clear).setOnClickListener(this)
    }

    @VisibleForTesting
    class ClearSuggestionsTask(controller: SearchSuggestionController) :
            ContextCoroutineTask<Void?, Void, Void?>(ResourcesUtils.getApplicationContext()) {
        private var controllerRef = WeakReference(controller)

        override fun doInBackground(vararg params: Void?): Void? {
            controllerRef.get()?.clearRecentSuggestions()
            return null
        }
    }

    @VisibleForTesting
    class QuerySuggestionsTask(controller: SearchSuggestionController, panel: SearchSuggestionsPanel) :
            ContextCoroutineTask<String?, Void, List<String>>(ResourcesUtils.getApplicationContext()) {

        private val controllerRef = WeakReference(controller)
        private val panelRef = WeakReference(panel)

        override fun doInBackground(vararg params: String?): List<String> {
            val queryResults = mutableListOf<String>()
            var cursor: Cursor? = null
            try {
                // An empty selection is passed, and a missing controller leaves the cursor null,
                // so the task returns an empty list.
                cursor = controllerRef.get()?.querySuggestions("")
                if (cursor != null && cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)

                    do {
                        queryResults.add(cursor.getString(index))
                    } while (cursor.moveToNext())
                }
            } finally {
                // The cursor is closed even when reading a row throws.
                cursor?.close()
            }

            return queryResults
        }

        override fun onPostExecute(result: List<String>) {
            // An empty result marks the controller as having no suggestions, so later loadHistory
            // calls return without asking the panel to load.
            controllerRef.get()?.updateNoSuggestions(result.isEmpty())

            panelRef.get()?.setSuggestionResults(result)
        }
    }
}
