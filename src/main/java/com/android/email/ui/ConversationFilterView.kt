package com.android.email.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.android.email.R
import com.android.email.browse.ConversationCursor
import com.android.email.providers.Folder
import com.android.email.utils.ConversationFilterUtil
import com.android.email.utils.isFilterableFolder

/**
 * The filter row above the conversation list: it names the filter that the list shows, and a tap
 * switches between all conversations and the unread ones. The choice is kept in
 * ConversationFilterUtil, where the list reads it.
 */
class ConversationFilterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs), ConversationSpecialItemView, View.OnClickListener {
    private var folder: Folder? = null

    /** The folder the search was started from, while the list shows search results. */
    private var lastFolder: Folder? = null
    private var adapter: AdapterCallback? = null

    override val shouldDisplayInList: Boolean
        get() = isFilterableFolder(lastFolder ?: folder)

    override val position: Int
        get() = 0

    init {
        setOnClickListener(this)
    }

    fun setFolder(folder: Folder) {
        this.folder = folder
    }

    fun setLastFolder(folder: Folder?) {
        lastFolder = folder
    }

    fun refresh() {
        setText(if (ConversationFilterUtil.isFilterOne()) R.string.filter_title_unread else R.string.filter_item_all)
    }

    override fun onUpdate(folder: Folder?, cursor: ConversationCursor?) {
        folder?.let { this.folder = it }
        refresh()
    }

    override fun setAdapter(adapter: AdapterCallback?) {
        this.adapter = adapter
    }

    override fun onClick(v: View) {
        val unreadOnly = !ConversationFilterUtil.isFilterOne()
        ConversationFilterUtil.applyFilterType(if (unreadOnly) 1 else -1)
        ConversationFilterUtil.setEnabled(unreadOnly)
        refresh()
        adapter?.invalidateCursor()
    }
}
