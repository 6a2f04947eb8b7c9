/*
 * Sends a keyboard shortcut to whichever activity EmailApplication reports as the current
 * fragmentActivity. The target is picked by comparing the activity's simple class name, not its
 * type. navigateForegroundActivity opens search in the mail list, contact list, VIP contacts or
 * attachment manager. handleForegroundCompose is a separate entry point that only reaches
 * ComposeActivity. With no current activity, or an unmatched name, nothing happens.
 */
package com.android.email.utils

import androidx.fragment.app.FragmentActivity

import com.android.email.EmailApplication
import com.android.email.compose.ComposeActivity
import com.android.email.contact.MainContactListActivity
import com.android.email.contact.VipContactActivity
import com.android.email.ui.AbstractActivityController
import com.android.email.ui.ConversationListFragment
import com.android.email.ui.MailActivity
import com.android.email.ui.attachment.AttachmentManagerActivity
import com.android.email.ui.attachment.AttachmentManagerFragment

object KeyBoardNavigationUtils {

    @JvmStatic
    fun handleForegroundCompose() {
        val curActivity = EmailApplication.get().fragmentActivity ?: return
        // Matching is by simple name, so a subclass with a different name does not match.
        if(curActivity.javaClass.simpleName == ComposeActivity::class.java.simpleName) {
            // The cast depends on the simple-name match above.
            handleComposeActivity(curActivity as ComposeActivity)
        }
    }

    @JvmStatic
    private fun handleComposeActivity(activity: ComposeActivity) {
        activity.handleKeyboardShortcut()
    }

    @JvmStatic
    private fun handleAttachmentManager(activity: FragmentActivity) {
        val tag = "tag-attachment-manager"
        // If no fragment carries this tag, or it is another type, the shortcut is ignored.
        val fragment = activity.supportFragmentManager.findFragmentByTag(tag)
        if(fragment is AttachmentManagerFragment) {
            fragment.prepareSearchEnter()
        }
    }


    @JvmStatic
    fun gotoEmailHomeSearch(activity: FragmentActivity) {
        val tag = "tag-conversation-list"
        val fragment = activity.supportFragmentManager.findFragmentByTag(tag)

        LogUtils.info("KeyBoardNavigationUtils", "gotoEmailHomeSearch: ${fragment?.javaClass?.simpleName}")
        // Search opens only when the tagged fragment passes the controller's validity check, is
        // visible and is a ConversationListFragment. A null searchController also skips it.
        if(AbstractActivityController.isValidFragment(fragment)
            && fragment != null
            && fragment.isVisible
            && fragment is ConversationListFragment) {
            val searchController = fragment.searchController
            if (searchController != null) {
                LogUtils.info("KeyBoardNavigationUtils", "gotoEmailHomeSearch: animateToSearch")
                searchController.activateSearchView()
            }
        }
    }

    @JvmStatic
    private fun handleVipContact(activity: FragmentActivity) {
        // The type is checked again because the caller matched only by name.
        if(activity is VipContactActivity) {
            activity.expandSearch()
        }
    }

    @JvmStatic
    private fun handleContactList(activity: MainContactListActivity) {
        activity.expandSearchView()
    }

    @JvmStatic
    fun navigateForegroundActivity() {
        val curActivity = EmailApplication.get().fragmentActivity

        if(curActivity != null) {
            LogUtils.info("KeyBoardNavigationUtils", "show class name : ${curActivity.javaClass.simpleName}")

            val className = curActivity.javaClass.simpleName

            // ComposeActivity has no branch here; it is handled only through
            // handleForegroundCompose.
            if(className == MailActivity::class.java.simpleName) {
                gotoEmailHomeSearch(curActivity)
            } else if(className == MainContactListActivity::class.java.simpleName) {
                handleContactList(curActivity as MainContactListActivity)
            } else if(className == VipContactActivity::class.java.simpleName) {
                handleVipContact(curActivity)
            } else if(className == AttachmentManagerActivity::class.java.simpleName) {
                handleAttachmentManager(curActivity)
            }

        }
    }

}
