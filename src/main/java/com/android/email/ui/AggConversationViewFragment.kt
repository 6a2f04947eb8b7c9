/*
 * A conversation view for aggregation mode that passes user actions on to the activity's
 * aggregation controller. Delete, move and read-state changes update the controller's list
 * fragment through applyNavigationActionToOne so the list shows the change. Delete, move and
 * marking unread also exit conversation detail mode. On tablet UI the floating toolbar is hidden.
 * After a delete or move, the selected conversation is cleared if it is this one.
 */
package com.android.email.ui

import android.os.Bundle
import android.view.View
import androidx.annotation.VisibleForTesting
import com.android.email.R
import com.android.email.providers.Conversation
import com.android.email.providers.Folder
import com.android.email.utils.ScreenUtils
import com.garberex.appcompat.bottomfloatingtoolbar.COUIBottomFloatingToolbarItemView
import com.garberex.appcompat.poplist.PopupListItem

class AggConversationViewFragment : ConversationViewFragment() {
    companion object {
        @JvmStatic
        fun newInstance(conversation: Conversation, commonFragmentArgs: Bundle) =
            AggConversationViewFragment().apply {
                // The shared arguments are copied so the caller's bundle stays unchanged, and the
                // conversation is added under the key "conversation".
                val args = Bundle(commonFragmentArgs)
                args.putParcelable("conversation", conversation)
                arguments = args
            }
    }

    override fun dismissAggregation() {
        (controllableActivity)?.aggregationController?.exitConversationDetailMode()
    }

    override fun getFloatingToolbarVisibility(): Int = if (ScreenUtils.isTabletUiEnabled(context)) View.GONE else View.VISIBLE

    override fun onReadStateChanged(isRead: Boolean) {
        super.onReadStateChanged(isRead)
        // Passes the new state on; false also leaves conversation detail mode.
        updateReadState(isRead)
    }

    /**
     * Returns true for every item id, including ones not handled here, so each click counts as
     * consumed.
     */
    override fun onToolbarItemClick(itemId: Int, view: View?): Boolean {
        when (itemId) {
            R.id.navigation_deleting -> deleteAggregatedConversation()
            R.id.navigation_moving -> moveAggregationConversation(view)
        }
        return true
    }

    override fun bindToolbarItem(view: COUIBottomFloatingToolbarItemView?) {
        super.bindToolbarItem(view)
        // Pushes this conversation's starred flag to the list fragment under this conversation's
        // id, so the list star matches the detail view.
        val conversationListFragment = controllableActivity?.aggregationController?.getListFragment()
        conversationListFragment?.applyNavigationActionToOne(
            conversation.id,
            R.id.navigation_star,
            conversation.starred
        )
    }

    override fun refreshReadState() {
        super.refreshReadState()
        // With no content loaded nothing more happens; otherwise the conversation is treated as
        // unread, which exits detail mode and marks it unread in the list.
        conversationContent?: return
        updateReadState(false)
    }

    @VisibleForTesting
    fun deleteAggregatedConversation() {
        (controllableActivity)?.aggregationController?.let {
            // Deletes first and then leaves detail mode; the list update uses the list fragment's
            // own conversation id, and all selection is cleared afterwards.
            it.deleteConversations(setOf(conversation))
            it.exitConversationDetailMode()
            val conversationListListener = it.getListFragment()
            conversationListListener?.applyNavigationActionToOne(conversationListListener.conversation.id, R.id.navigation_deleting, false)
            it.activityController?.deselectAll()
            // Only on tablet UI, and only when the deleted conversation is the one the controller
            // has selected.
            if (ScreenUtils.isTabletUiEnabled(context) && conversation == it.conversation) {
                it.clearSelectedConversation()
            }
        }

    }

    @VisibleForTesting
    fun moveAggregationConversation(view: View?) {
        (controllableActivity)?.aggregationController?.apply {
            // The folders load asynchronously; the popup position indexes folderList, so itemList
            // and folderList must line up entry by entry.
            selectFolder(setOf(this@AggConversationViewFragment.conversation), object : FolderSelectionManager.SelectFolderManagerListener {
                override fun onFoldersLoaded(itemList: ArrayList<PopupListItem>, folderList: ArrayList<Folder>) {
                    showPopupList(
                        this@AggConversationViewFragment,
                        view,
                        itemList
                    ) { _, _, position, _ ->
                        popupWindow?.takeIf { it.isShowing }?.apply {
                            popupWindow.dismiss()
                        }
                        folderSelectionManager?.moveConversationsToFolder(folderList[position])
                        exitConversationDetailMode()
                        activityController?.deselectAll()
                        if (ScreenUtils.isTabletUiEnabled(this@AggConversationViewFragment.context) &&
                            this@AggConversationViewFragment.conversation == this@apply.conversation
                        ) {
                            clearSelectedConversation()
                        }
                    }
                }
            }, this@AggConversationViewFragment)
        }

    }

    /**
     * Passing false exits detail mode before the list update, while true only updates the list's
     * read flag.
     */
    fun updateReadState(isRead: Boolean) {
        controllableActivity.aggregationController?.let{
            if (!isRead) {
                it.exitConversationDetailMode()
            }
            it.getListFragment()?.let { conversationListFragment ->
                conversationListFragment.applyNavigationActionToOne(
                    conversationListFragment.conversation.id,
                    R.id.navigation_read,
                    isRead
                )
            }

        }
    }
}
