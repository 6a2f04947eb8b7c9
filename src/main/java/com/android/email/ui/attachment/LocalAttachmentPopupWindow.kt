/*
 * Builds a popup menu with share, send and save-as rows for an attachment and routes the tapped
 * row to AttachmentHelper or the action handler. The row's position picks the action, so the
 * ACTION constants must follow the order in which rows are added. Every action and every dismiss
 * ends in release, which notifies the dismiss listener once and drops the account and attachment.
 * Showing the window also reports the attachment to the activity.
 */
package com.android.email.ui.attachment

import android.view.View
import androidx.annotation.VisibleForTesting
import com.android.email.R
import com.android.email.browse.AttachmentActionHandler
import com.android.email.providers.Account
import com.android.email.providers.Attachment
import com.android.email.ui.ControllableActivity
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.helper.AttachmentHelper
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem
import com.google.common.collect.Lists

class LocalAttachmentPopupWindow(
    private val activity: ControllableActivity,
    private var account: Account?,
    private var attachment: Attachment?,
    private val actionHandler: AttachmentActionHandler,
    private var dismissListener: AttachmentManagerRecyclerAdapter.AttachmentPopupDismissListener?,
    private var enabled: Boolean
) : COUIPopupListWindow(
    activity.activityContext
) {
    /**
     * Row order here sets positions 0, 1 and 2, which performAction matches to ACTION_SHARE,
     * ACTION_SEND and ACTION_SAVE_AS; reordering the rows without changing the constants swaps the
     * actions.
     */
    init {
        val items = ArrayList<PopupListItem>().apply {
            add(
                PopupListItem(
                    ResourcesUtils.getString(R.string.sharing),
                    true
                )
            )
            add(
                PopupListItem(
                    ResourcesUtils.getString(R.string.send),
                    true
                )
            )
            add(
                PopupListItem(
                    ResourcesUtils.getString(R.string.save_as),
                    true
                )
            )
        }
        setItemList(items)
        setDismissTouchOutside(true)

        setOnItemClickListener { _, view, position, _ ->
            performAction(position, view)
        }

        // Dismissing by touching outside also goes through release, so the listener and references
        // are cleared however the window closes.
        setOnDismissListener {
            release()
        }
    }

    @VisibleForTesting
    fun performAction(position: Int, anchor: View) {
        when (position) {
            ACTION_SHARE -> {
                val context = activity.activityContext
                attachment?.let {
                    LogUtils.debug(TAG, "start sharing att#" + it.id)
                    AttachmentHelper.shareSingleAttachment(it, context, null)
                } ?: run {
                    LogUtils.debug(TAG, "stop sharing attachment without attachment.")
                }
                release()
            }

            ACTION_SEND -> {
                // Send needs both an account and an attachment; if either is missing it only logs,
                // and release still follows.
                account?.let { acct ->
                    attachment?.let {
                        LogUtils.debug(TAG, "start send att#" + it.id)
                        AttachmentHelper.composeWithAttachments(
                            activity.activityContext,
                            acct,
                            Lists.newArrayList(it)
                        )
                    } ?: run {
                        LogUtils.debug(TAG, "stop send attachment without attachment.")
                    }
                } ?: run {
                    LogUtils.debug(TAG, "stop send attachment without account.")
                }
                release()
            }

            ACTION_SAVE_AS -> {
                attachment?.let {
                    LogUtils.debug(TAG, "start launch folder pick activity.")
                    AttachmentHelper.launchFolderPicker(activity.getHostActivity(), it)
                } ?: run {
                    LogUtils.debug(TAG, "stop launch folder pick activity without attachment.")
                }
                release()
            }

            ACTION_OPEN_BY_OTH -> {
                // With no attachment, this branch only releases and writes no log line.
                attachment?.let {
                    actionHandler.isOpenByOtherWay = true
                    actionHandler.openAttachment(it, account)
                }
                release()
            }
        }
    }


    fun release() {
        LogUtils.debug(TAG, "release()")
        // Skipping dismiss when the window is not showing avoids a second dismiss when release is
        // itself called from the dismiss listener.
        if (isShowing) {
            dismiss()
        }
        // The listener is taken and cleared before onDismiss is called. A re-entrant release
        // (dismiss runs the dismiss listener, which calls release) then finds null, so the
        // listener hears onDismiss only once.
        val listener = dismissListener
        dismissListener = null
        listener?.onDismiss()

        // After this, any later performAction only logs or does nothing, since every branch checks
        // these fields for null.
        account = null
        attachment = null

    }

    override fun show(anchor: View?) {
        super.show(anchor)
        // The activity is told about the attachment only after super.show returns.
        activity.onAttachmentShown(attachment)
    }
    open interface Callback {
        open fun onAttachmentShown(attachment: Attachment?)
    }

    companion object {
        private const val TAG = "LAPopupWindow"
        private const val ACTION_SHARE = 0
        private const val ACTION_SEND = 1
        private const val ACTION_SAVE_AS = 2
        private const val ACTION_OPEN_BY_OTH = 3

    }
}
