/*
 * Shows or hides a mask over a conversation, depending on whether ConversationViewManager reports
 * another helper active for its id. updateMaskIfAttached needs rootView and then defers to
 * updateSplitMaskView. That method inflates the mask from its ViewStub on first need, points it at
 * the scroll view and makes taps show one reused toast. When no mask is needed, it hides any mask
 * and disables some bottom navigation items while selfSplit is true. Companion functions apply the
 * same selfSplit rule to header and invite fields, dimming disabled views to 0.3 alpha.
 */
package com.android.email.utils.helper

import android.view.View
import android.view.ViewStub
import android.widget.Toast
import androidx.annotation.VisibleForTesting
import com.android.email.R
import com.android.email.browse.ConversationAccountController
import com.android.email.browse.MessageHeaderView
import com.android.email.browse.MessageInviteView
import com.android.email.browse.ReadEmailBottomColorNavigationView
import com.android.email.browse.WebViewContextMenu
import com.android.email.conversation.EmailScrollView
import com.android.email.providers.Conversation
import com.android.email.ui.ConversationViewFragment
import com.android.email.ui.ConversationViewManager
import com.android.email.ui.SplitScreenHelper
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.view.ConversationSplitMaskView
import com.garberex.appcompat.contextutil.COUIContextUtil

// Shows a mask over a conversation that is being edited in another split window
class ConversationSplitHelper(
    @get:VisibleForTesting
    val rootView: View?,
    private val scrollView: EmailScrollView?,
    private val bottomNavigationView: ReadEmailBottomColorNavigationView?
) {

    /**
     * Built once and reused, so repeated taps on the mask show the same Toast instead of creating
     * new ones.
     */
    var splitToast: Toast? = null
    /**
     * Null until a mask is first needed. After that it holds the inflated view, since a ViewStub
     * can only be inflated once.
     */
    var maskView: ConversationSplitMaskView? = null

    /**
     * Resolved on first access, with the application context used when rootView is null.
     */
    private val iconDisabledColor by lazy {
        COUIContextUtil.getAttrColor(
            rootView?.context ?: ResourcesUtils.getApplicationContext(),
            com.oplus.sauaar.R.attr.couiColorDisabledNeutral
        )
    }

    @VisibleForTesting
    fun showSplitToast() {
        if (splitToast == null) {
            splitToast = Toast.makeText(
                ResourcesUtils.getApplicationContext(),
                R.string.conversation_is_being_edit_in_split_window,
                Toast.LENGTH_SHORT
            )
        }
        splitToast?.show()
    }

    @VisibleForTesting
    fun ensureMaskView() {
        // If the stub is missing or inflates to another view type, maskView stays null and the
        // later safe calls do nothing.
        if (maskView == null) {
            maskView = (rootView
                ?.findViewById<ViewStub>(R.id.conversation_mask_view_stub)
                ?.inflate()) as? ConversationSplitMaskView
        }
        // Reassigned on every call, so the mask follows the current scroll view.
        maskView?.targetView = scrollView
    }

    fun updateMaskIfAttached(
        viewClient: WebViewContextMenu?,
        splitHelper: SplitScreenHelper?,
        conv: Conversation?
    ) {
        // Without a root view there is no stub to inflate, so nothing is updated.
        rootView ?: return
        updateSplitMaskView(viewClient, splitHelper, conv)
    }

    @VisibleForTesting
    fun updateSplitMaskView(
        viewClient: WebViewContextMenu?,
        splitHelper: SplitScreenHelper?,
        conv: Conversation?
    ) {
        // A null conversation is checked under the id "-1".
        val id: Long = conv?.id ?: -1

        // 判断是否需要展示蒙层
        val showMask = ConversationViewManager.isOtherHelperActive(id.toString(), splitHelper)
        // 判断是否处于分离模式
        val isSplitScreen = splitHelper?.selfSplit == true
        LogUtils.debug(
            TAG,
            "updateSplitMaskView showMask = $showMask, splitScreen = $isSplitScreen, id = $id"
        )

        // The context menu learns the mask state on both branches, before the mask itself changes.
        viewClient?.setShowMask(showMask)
        // 展示或隐藏蒙层
        if (showMask) {
            ensureMaskView()

            // The listener is set again on every update. Navigation items keep whatever state they
            // had while the mask shows.
            maskView?.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    showSplitToast()
                }
            }
        } else {
            // Only hides a mask already inflated and never inflates one here.
            maskView?.visibility = View.GONE
            // 若处于分离模式，底部导航栏部分按钮不可点击
            setNavigationItemsEnabled(bottomNavigationView, !isSplitScreen)
        }
    }

    /**
     * False until the mask has been inflated.
     */
    val isMaskVisible: Boolean
        get() = maskView?.visibility == View.VISIBLE


    companion object {

        /**
         * Set the enabled state of bottom navigation items.
         * Only affects the delete, unread, move and moving items.
         * @param enabled true to enable the items, false to disable them.
         */
        @JvmStatic
        @VisibleForTesting
        fun setNavigationItemsEnabled(
            view: ReadEmailBottomColorNavigationView?,
            enabled: Boolean
        ) {
            view ?: return
            // Returns without refreshing when the view has no item list.
            val items = view.itemList ?: return
            // Only the four listed item ids change; all other items keep their state.
            items.forEach { item ->
                if (item.id == R.id.navigation_deleting
                    || item.id == R.id.navigation_unread
                    || item.id == R.id.navigation_move
                    || item.id == R.id.navigation_moving
                ) {
                    item.isEnabled = enabled
                }
            }
            // One refresh after all items are updated, not one per item.
            view.refreshItemsAsync()
        }

        /**
         * Set all fields of headerView to the specified enabled state.
         */
        @JvmStatic
        fun setHeaderFieldsEnabled(fragment: ConversationViewFragment?, headerView: MessageHeaderView?) {
            headerView ?: return
            // Enabled unless selfSplit is true, so a null fragment or split helper leaves the
            // fields enabled.
            val enabled = fragment?.splitScreenHelper?.selfSplit != true
            headerView.emailNameTextView?.let { setViewEnabled(it, enabled) }
            headerView.recipientTextView?.let { setViewEnabled(it, enabled) }
            headerView.ccTextView?.let { setViewEnabled(it, enabled) }
            headerView.bccTextView?.let { setViewEnabled(it, enabled) }
            headerView.fromTextView?.let { setViewEnabled(it, enabled) }
        }

        /**
         * Set all fields of inviteView to the specified enabled state.
         */
        @JvmStatic
        fun setInviteFieldsEnabled(
            fragment: ConversationViewFragment?,
            account: ConversationAccountController?,
            inviteView: MessageInviteView?,
        ) {
            // Invite buttons are left as they are unless the account reports invite support.
            if(account?.account?.isInviteSupported() != true) return
            inviteView ?: return
            val enabled = fragment?.splitScreenHelper?.selfSplit != true
            inviteView.let { view ->
                setViewEnabled(view.declineTextView, enabled)
                setViewEnabled(view.acceptTextView, enabled)
                setViewEnabled(view.tentativeTextView, enabled)
            }
        }

        /**
         * Set the enabled state of specified view.
         * @param enabled true to set enabled, false to set disabled.
         */
        @JvmStatic
        @VisibleForTesting
        fun setViewEnabled(view: View?, enabled: Boolean) {
            view ?: return
            // Skips views already in the requested state, so alpha is written only on a change.
            // For example, disabling an enabled view sets its alpha to 0.3.
            if (view.isEnabled != enabled) {
                view.isEnabled = enabled
                view.alpha = if (enabled) 1f else 0.3f
            }
        }
        private const val TAG = "ConversationSplitHelper"
    }
}
