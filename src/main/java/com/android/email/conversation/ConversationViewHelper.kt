/*
 * Binds the conversation view's subject header, attachment, invite and message-header views,
 * giving each the shared loader manager, account controller, contact source, address cache and
 * callbacks. Callbacks, the calendar listener and the fragment come in through setters and are
 * read only at bind time, so a view bound before a setter runs keeps the older or null value. The
 * fragment, conversation updater, aggregation controller and header callbacks are held through
 * weak references. Each invite view that is bound is collected in a list that callers read through
 * getCalendarPermissionCallbacks.
 */
package com.android.email.conversation

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.loader.app.LoaderManager

import com.android.email.ContactInfoSource
import com.android.email.browse.ConversationAccountController
import com.android.email.browse.ConversationAttachmentView
import com.android.email.browse.ConversationMessage
import com.android.email.browse.ConversationOverlayItem
import com.android.email.browse.ConversationViewAdapter
import com.android.email.browse.ConversationViewHeader
import com.android.email.browse.MessageHeaderView
import com.android.email.browse.MessageInviteView
import com.android.email.permissions.callback.OnCalendarPermissionCallback
import com.android.email.providers.Conversation
import com.android.email.providers.Folder
import com.android.email.ui.AggregationController
import com.android.email.ui.ControllableActivity
import com.android.email.ui.ConversationUpdater
import com.android.email.ui.ConversationViewFragment
import com.android.email.utils.VeiledAddressMatcher
import com.android.email.utils.helper.ConversationSplitHelper
import com.android.emailcommon.mail.Address
import com.google.common.collect.Lists

import java.lang.ref.WeakReference

class ConversationViewHelper(
        controllableActivity: ControllableActivity,
        private val accountController: ConversationAccountController,
        private val loaderManager: LoaderManager,
        private val contactInfoSource: ContactInfoSource,
        conversationUpdater: ConversationUpdater,
        private val addressCache: Map<String, Address>
) {
    private val calendarPermissionCallbacks = ArrayList<OnCalendarPermissionCallback>()
    private var calendarPermissionListener: MessageInviteView.OnCalendarPermissionRequestListener? = null
    private val context: Context? = controllableActivity.getActivityContext()
    private var attachmentCallbacks: ConversationAttachmentView.AttachmentViewCallbacks? = null
    private var fragmentRef: WeakReference<ConversationViewFragment?>? = null

    private var headerCallbacks: ConversationViewHeader.ConversationViewHeaderCallbacks? = null
    private var headerCallbacksRef: WeakReference<ConversationViewHeader.ConversationViewHeaderCallbacks?>?
    private val conversationUpdaterRef: WeakReference<ConversationUpdater>?

    private var messageHeaderCallbacks: MessageHeaderView.MessageHeaderViewCallbacks? = null
    private val layoutInflater: LayoutInflater? = LayoutInflater.from(context)
    private val overlayItems: List<ConversationOverlayItem>? = Lists.newArrayList()
    private val veiledAddressMatcher: VeiledAddressMatcher?
    private val aggregationControllerRef: WeakReference<AggregationController>?

    init {
        // headerCallbacks is still null here, so this reference wraps null until
        // setConversationHeaderCallbacks replaces it.
        headerCallbacksRef = WeakReference(headerCallbacks)
        this.conversationUpdaterRef = WeakReference(conversationUpdater)

        // The matcher is fetched once at construction and reused for every message header.
        veiledAddressMatcher = controllableActivity.getAccountController().getVeiledAddressMatcher()

        aggregationControllerRef = WeakReference(controllableActivity.getAggregationController())
    }

    /**
     * Returns the live list rather than a copy, so callers see every invite view bound so far and
     * share changes with this helper.
     */
    fun getCalendarPermissionCallbacks(): ArrayList<OnCalendarPermissionCallback> {
        return calendarPermissionCallbacks
    }


    /**
     * A null header is ignored. The fragment argument is null if setFragment was never called or
     * the fragment has been collected.
     */
    fun bindAttachmentView(header: ConversationAttachmentView?, item: ConversationViewAdapter.AttachmentItem) {
        if (header != null) {
            header.setVisibility(View.VISIBLE)
            header.setupCallbacks(
                    loaderManager,
                    accountController,
                    attachmentCallbacks,
                    fragmentRef?.get(),
                    false
                    )
            header.bind(item, item.message, false)
        }
    }

    fun setAttachmentViewCallbacks(callbacks: ConversationAttachmentView.AttachmentViewCallbacks) {
        attachmentCallbacks = callbacks
    }

    fun bindConversationHeader(header: ConversationViewHeader?,
                               item: ConversationViewAdapter.ConversationHeaderItem,
                               conversation: Conversation) {
        if (header != null) {

            // The header receives weak references and resolves them when used, so it may find null
            // after the referenced objects are gone.
            header.setCallbacks(headerCallbacksRef,
                    conversationUpdaterRef, aggregationControllerRef)

            // Initialize the rest of the elements
            header.setSubject(conversation.subject)
            header.setDate(conversation.date)
            // Folders are shown only when the conversation has a folder and that folder reports
            // the capability bit tested here.
            if (conversation.getFolder() != null
                    && conversation.getFolder().supportsCapability(8192)) {
                header.setFolders(conversation)
            }

            // Bind the view item
            header.bind(item)
        }
    }

    fun setConversationHeaderCallbacks(callbacks: ConversationViewHeader.ConversationViewHeaderCallbacks) {
        headerCallbacks = callbacks
        // The strong field keeps the callbacks reachable while this helper lives, so the weak
        // reference given to headers is not cleared during that time.
        headerCallbacksRef = WeakReference(callbacks)
    }


    fun setFragment(fragment: ConversationViewFragment) {
        // Held weakly, so later binds pass null once the fragment has been collected.
        fragmentRef = WeakReference(fragment)
    }

    fun bindInviteView(header: MessageInviteView?, message: ConversationMessage, folder: Folder) {
        if (header != null) {
            header.setVisibility(View.VISIBLE)
            // This is null if setCalendarPermissionListener has not yet been called.
            header.setOnCalendarPermissionRequestListener(calendarPermissionListener)
            // Each view is added once, however often it is bound, and is never removed here.
            if (!calendarPermissionCallbacks.contains(header)) {
                calendarPermissionCallbacks.add(header)
            }
            // The invite view is bound before setInviteFieldsEnabled, so the enable state applies
            // to the freshly bound fields.
            header.bindMessage(message, folder)
            ConversationSplitHelper.setInviteFieldsEnabled(fragmentRef?.get(),
                    accountController, header)
        }
    }

    fun bindMessageHeaderView(header: MessageHeaderView?, messageHeaderItem: ConversationViewAdapter.MessageHeaderItem) {
        if (header != null) {
            header.setVisibility(View.VISIBLE)
            // The address map, callbacks, contact source and matcher are all set before
            // createAssistant and bind, which run last.
            header.setAddressMap(addressCache)
            header.setCallbacks(messageHeaderCallbacks)
            header.setContactInfoSource(contactInfoSource)
            header.setVeiledMatcher(veiledAddressMatcher)
            header.createAssistant()
            header.bind(messageHeaderItem, false)
            ConversationSplitHelper.setHeaderFieldsEnabled(fragmentRef?.get(), header)
        }
    }

    /**
     * This applies only to message headers bound after the call. Headers bound earlier keep the
     * callbacks they were given.
     */
    fun setMessageHeaderCallbacks(callbacks: MessageHeaderView.MessageHeaderViewCallbacks) {
        messageHeaderCallbacks = callbacks
    }

    fun setCalendarPermissionListener(listener: MessageInviteView.OnCalendarPermissionRequestListener) {
        calendarPermissionListener = listener
    }
}
