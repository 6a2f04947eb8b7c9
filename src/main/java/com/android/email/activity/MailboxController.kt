/*
 * Forwards mailbox and account requests to one UI controller that is held by weak reference, so
 * this singleton never keeps it alive. setUiController must run first. Until then, or once the
 * controller has been collected, every call does nothing or returns its default (-1L or false).
 * Mailbox selection and opening the attachment list are posted to the main thread through
 * withMainScopeLaunch; the other calls run on the caller's thread. getMailboxTitle builds titles
 * from folder properties and stored mailbox data rather than from the controller.
 */
package com.android.email.activity

import com.android.email.Email
import com.android.email.FolderProperties
import com.android.email.R
import com.android.email.data.MailboxTitleData
import com.android.email.utility.withMainScopeLaunch
import java.lang.ref.WeakReference

object MailboxController {

    private var uiControllerRef: WeakReference<UIController>? = null

    fun getCurrentMailboxId(): Long {
        return uiControllerRef?.get()?.getListMailboxId() ?: -1L
    }

    fun getCurrentAccountId(): Long{
        return uiControllerRef?.get()?.getListSelectionId() ?: -1L
    }

    fun setUiController(uiController: UIController){
        this.uiControllerRef = WeakReference(uiController)
    }

    fun isMailboxPaneVisible(): Boolean {
        return uiControllerRef?.get()?.isAttachmentListInstalled() ?: false
    }

    fun onMailboxSelected(accountId: Long, mailboxId: Long, animate: Boolean) {
        // Launching makes this callable from any thread, but it returns before the selection
        // happens, so callers must not expect the controller's state to have changed yet.
        withMainScopeLaunch(this) {
            uiControllerRef?.get()?.onMailboxSelected(accountId,mailboxId,animate)
        }
    }

    fun setTitle(title: String?) {
        uiControllerRef?.get()?.setActionBarTitle(title)
    }

    fun showMailbox(accountId: Long, animate: Boolean) {
        uiControllerRef?.get()?.switchAccount(accountId,animate)
    }

    private fun openAttachmentList(mailboxId: Long) {
        withMainScopeLaunch(this) {
            uiControllerRef?.get()?.showAttachmentList(mailboxId)
        }
    }

    /**
     * The checks run in order: counted folders use their summary first, then the -7 pseudo id,
     * then the stored mailbox row. A missing row yields an empty string, not null.
     */
    fun getMailboxTitle(mailboxId: Long): String {
        if(FolderProperties.isCountedFolder(mailboxId)){
            return FolderProperties.getInstance(Email.getContext()).getSummaryForId(mailboxId)
        }else if(mailboxId == -7L){
            // Pseudo-mailbox for the attachment list
            return Email.getContext().getString(R.string.manage_attachments_fragment_title)
        }
        val mailboxTitleData = MailboxTitleData.loadById(Email.getContext(), mailboxId)
            ?: return ""
        return FolderProperties.getInstance(Email.getContext()).getDisplayNameOrDefault(mailboxTitleData.type,
            mailboxTitleData.id, mailboxTitleData.displayName)
    }

    fun getMailboxListId(): Long {
        return uiControllerRef?.get()?.getAccountId() ?: -1L
    }

    fun setDrawerEnabled(enabled: Boolean) {
        uiControllerRef?.get()?.showLoading(enabled)
    }

    fun setTitleAndSubtitle(title: String?, subtitle: String?) {
        uiControllerRef?.get()?.setActionBarTitles(title,subtitle)
    }
}
