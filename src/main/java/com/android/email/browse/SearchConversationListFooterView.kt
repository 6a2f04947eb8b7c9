/*
 * Footer for search results that only changes state while server search is supported. Status
 * updates then refresh the hint from current connectivity and record the state. A click reaches
 * the listener only in the normal or local-search-end state. Turning support off hides the footer
 * views and sets a no-more-mail text.
 */
package com.android.email.browse

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.utils.NetworkUtils

/**
 * A custom view which extend [ConversationListFooterView], and used for search conversation.
 *
 */
class SearchConversationListFooterView(
    context: Context,
    attrSet: AttributeSet
) : ConversationListFooterView(context, attrSet) {

    /**
     * Setting this directly skips the view changes that applyServerSearchSupport(false) makes.
     */
    var supportServerSearch = false

    private var footerState = FOOTER_NORMAL

    override fun onFinishInflate() {
        super.onFinishInflate()
        refreshHintText()
        loadingText.text = resources.getString(R.string.loading_from_remote)
    }

    override fun updateStatus(status: Int) {
        // With server search off, every status is ignored and footerState keeps its last value.
        if(supportServerSearch) {
            if (status == FOOTER_NORMAL) {
                refreshHintText()
            }
            super.updateStatus(status)
            // Stored after super, and this is the value onClick checks.
            footerState = status
        }
    }

    override fun onClick(v: View?) {
        val listener = clickListener
        if (listener != null &&
            (footerState == FOOTER_NORMAL || footerState == FOOTER_LOCAL_SEARCH_END)) {
            // Null is passed as the folder.
            listener.onFolderClick(null)
        }
    }

    fun setHintVisible(visible: Boolean) {
        loadMoreView.visibility = if(visible) View.VISIBLE else View.GONE
    }

    private fun refreshHintText() {
        // Connectivity is checked at each call: online shows no_search_results, offline shows
        // search_remote_again.
        loadMoreView.text = if(
            NetworkUtils.isNetworkConnected(EmailApplication.getInstance())){
            resources.getString( R.string.no_search_results)
        } else {
            resources.getString( R.string.search_remote_again)
        }
    }

    /**
     * Set the search footer view status of support server search.
     *
     * @param supportServerSearch: whether server search is supported or not.
     */
    fun applyServerSearchSupport(supportServerSearch: Boolean) {
        this.supportServerSearch = supportServerSearch
        if(!supportServerSearch) {
            loadMoreView.text = resources.getString(R.string.no_more_mail)
            loadMoreView.visibility =  View.GONE
            loadingView.visibility = View.INVISIBLE
            loadingText.visibility = View.GONE
        }
    }

}
