/*
 * Renders one Conversation as a row in the conversation list and handles the row's swipe, check
 * and select behaviour. Call setup first so the adapter is present, then bind; bind stores the
 * conversation, checked set, folder and config, and updateAllViews redraws every child view from
 * that stored state. toggleRead and toggleStarred flip a flag on the conversation, tell the list
 * view, and write the change through the adapter's ConversationCursor using batchFlag. Checked
 * state lives in ConversationCheckedSet and is copied into the checkbox. The animator factories
 * build the hide, dismiss, show and slide-in transitions.
 */
package com.android.email.browse

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Trace
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.email.R
import com.android.email.bitmap.CheckableContactFlipDrawable
import com.android.email.bitmap.ContactDrawable
import com.android.email.oplusui.utils.FormatUtil
import com.android.email.oplusui.utils.TextHighLightUtil
import com.android.email.preferences.MailPrefs
import com.android.email.providers.AddressConfig
import com.android.email.providers.Conversation
import com.android.email.providers.Folder
import com.android.email.ui.AdapterCallback
import com.android.email.ui.ConversationCheckedSet
import com.android.email.ui.RecyclerRelatedControllableActivity
import com.android.email.ui.SwipeableRecyclerView
import com.android.email.utils.ConversationFilterUtil
import com.android.email.utils.HardwareLayerEnabler
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.android.email.utils.dcs.DcsUtils
import com.garberex.appcompat.checkbox.COUICheckBox

/**
 * Implements ToggleableItem, and toggle delegates to toggleCheckedState with no log tag.
 */
@Suppress("TooManyFunctions")
open class ConversationItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attrs, defStyle), ToggleableItem {

    companion object {
        /**
         * These companion values are read from resources once, on first use, and then shared by
         * every row.
         */
        val shrinkAnimationDuration: Int by lazy { ResourcesUtils.getInteger(R.integer.shrink_animation_duration) }

        val slideAnimationDuration: Int by lazy { ResourcesUtils.getInteger(R.integer.slide_animation_duration) }

        val cabAnimationDuration: Int by lazy {  ResourcesUtils.getInteger(R.integer.conv_item_view_cab_anim_duration) }

        /**
         * The cap applies to both the subject and the senders text; for example, a 200-character
         * subject keeps its first 150 characters.
         */
        private const val SUBJECT_ITEM_LIMIT = 150

        val numberTextEllipses: String by lazy { ResourcesUtils.getString(R.string.number_text_ellipses) }

        val sendersSplitToken: String by lazy { ResourcesUtils.getString(R.string.senders_split_token) }
    }

    /**
     * Null until the first bind, so every update method handles a missing conversation.
     */
    var conversation: Conversation? = null

    private var activity: RecyclerRelatedControllableActivity? = null
    /**
     * updateCheckboxState resets this from checkedSet on every refresh, so it only holds a value
     * of its own for a moment inside toggleCheckedState.
     */
    private var checked: Boolean = false
    private var checkedSet: ConversationCheckedSet? = null
    @VisibleForTesting
    internal var adapter: AdapterCallback? = null

    @VisibleForTesting
    var senderDrawable: CheckableContactFlipDrawable? = null
    /**
     * A value of 2, when the adapter's cursor is not valid, selects the rounded background and
     * passes selection to a SlideConversationItemView parent.
     */
    var menuItemStyle: Int = 0

    @VisibleForTesting
    internal var bindConfig: BindConfig? = null
    /**
     * Name and email of the sender last bound to the contact drawable, joined together;
     * bindSenderDrawable compares against it and unbinds only when the sender changes.
     */
    @VisibleForTesting
    internal var senderImageTag: String? = null
    @VisibleForTesting
    internal var displayedFolder: Folder? = null

    /**
     * The lazy lookups run on first access and keep the result, so they must not be read before
     * the layout's children exist.
     */
    @VisibleForTesting
    internal val unreadImageView: AppCompatImageView by lazy { findViewById(R.id.unread_point) }

    @VisibleForTesting
    internal val unreadBubbleImageView: AppCompatImageView by lazy { findViewById(R.id.unread_point_bubble) }

    @VisibleForTesting
    internal val senderImageView: AppCompatImageView by lazy { findViewById(R.id.contact_image) }

    @VisibleForTesting
    internal val senderParent: View by lazy { findViewById(R.id.contact_image_parent) }

    @VisibleForTesting
    internal val replyStatusImageView: AppCompatImageView by lazy { findViewById(R.id.reply_state) }

    @VisibleForTesting
    internal val starImageView: AppCompatImageView by lazy { findViewById(R.id.star) }

    @VisibleForTesting
    internal val serverImageView: AppCompatImageView by lazy { findViewById(R.id.iv_server) }

    @VisibleForTesting
    internal val paperclipImageView: AppCompatImageView by lazy { findViewById(R.id.paperclip) }

    @VisibleForTesting
    internal val checkbox: COUICheckBox by lazy { findViewById(R.id.cb_selection) }

    private val sendersTextView: TextView by lazy { findViewById(R.id.senders) }

    @VisibleForTesting
    internal val dateTextView: TextView by lazy { findViewById(R.id.date) }

    @VisibleForTesting
    internal val numberGroup by lazy { findViewById<LinearLayout>(R.id.number_bg) }

    private val numberTextView: TextView by lazy { findViewById(R.id.messages_number) }

    private val subjectTextView: TextView by lazy { findViewById(R.id.subject) }

    @VisibleForTesting
    internal val snippetTextView: TextView by lazy { findViewById(R.id.snippet) }

    internal val divider by lazy { findViewById<View>(R.id.conv_div) }

    /**
     * Joins sender names with the split token, so [("Ann",…),("Bob",…)] becomes "Ann", the token,
     * then "Bob". It may then highlight the text, may replace it with the mailbox name, and
     * finally trims it to 150 characters.
     */
    private fun updateSenders() {
        val sendersWithEmail: ArrayList<Pair<String, String>> = senderInfoList
        // Runs before the empty check so the avatar is reset to an empty sender even when there
        // are no participants.
        updateSenderImage(sendersWithEmail)
        if (sendersWithEmail.isEmpty()) {
            sendersTextView.text = ""
            return
        }
        var formattedSenders = SpannableStringBuilder()
        var i = 0
        val size: Int = sendersWithEmail.size
        for (pair in sendersWithEmail) {
            formattedSenders.append(pair.first)
            // Adds the token only between entries, never after the last one.
            if (i < size - 1) {
                formattedSenders.append(sendersSplitToken)
            }
            i++
        }
        val conv: Conversation? = conversation
        // A null conversation makes the middle test null rather than false, so no highlighting
        // happens without a conversation.
        if (adapter != null && conv?.needsMailboxName() == false && adapter?.isItemChecked(2) == true) {
            formattedSenders = highlightText(formattedSenders, adapter!!)
        }
        // The mailbox name replaces the whole text, including any highlight spans added just
        // above.
        if (isMailboxNameShown()) {
            replaceWithMailboxName(formattedSenders)
        }
        if (formattedSenders.length > SUBJECT_ITEM_LIMIT) {
            // toString drops spans, so a trimmed senders string loses its highlighting.
            sendersTextView.text = formattedSenders.subSequence(0, SUBJECT_ITEM_LIMIT).toString()
        } else {
            sendersTextView.text = formattedSenders
        }
    }

    /**
     * Trims to 150 characters before bidi wrapping, so the wrap marks can make the result slightly
     * longer than 150. The text is highlighted only when the adapter reports isItemChecked(1).
     */
    private fun updateSubject() {
        var subject = (conversation?.subject ?: "")
        if (subject.length > SUBJECT_ITEM_LIMIT) {
            subject = subject.substring(0, SUBJECT_ITEM_LIMIT)
        }
        if (!TextUtils.isEmpty(subject)) {
            // Bidi wrapping happens only when the adapter supplies a formatter; otherwise the
            // plain trimmed subject is used.
            val formattedSubject = adapter?.bidiFormatter?.unicodeWrap(subject)
            if (formattedSubject != null) {
                subject = formattedSubject
            }
        }
        subject = Conversation.getSubjectForDisplay(context, "", subject)
        var formattedSubject = SpannableStringBuilder(subject)
        if (adapter?.isItemChecked(1) == true) {
            formattedSubject = highlightText(formattedSubject, adapter!!)
        }
        subjectTextView.text = formattedSubject
    }

    /**
     * Returns a new builder with the adapter's search query marked in its highlight colour;
     * callers keep the returned value and do not rely on the argument being changed.
     */
    private fun highlightText(
        subject: SpannableStringBuilder, adapterHighLight: AdapterCallback
    ): SpannableStringBuilder {
        return TextHighLightUtil.highlight(
            subject,
            adapterHighLight.searchQuery,
            adapterHighLight.highLightColor
        )
    }

    /**
     * Returns false and changes nothing when no checked set is bound. Otherwise it flips checked,
     * stores the row's list position (or -1 when unchecking), toggles the conversation in the set
     * and refreshes the checkbox. Because the refresh reads back from the set, the final state
     * always matches set membership.
     */
    open fun toggleCheckedState(dumpLog: String?): Boolean {
        val localCheckedSet = checkedSet
        if (localCheckedSet != null) {
            checked = !checked
            conversation?.let { item ->
                val view: SwipeableRecyclerView? = listView
                // If the position lookup fails, the failure is logged with dumpLog and the toggle
                // still goes ahead.
                runCatching {
                    item.checkedPosition =
                        if (checked && view != null) view.getPositionForView(this@ConversationItemView) else -1
                }.onFailure { e ->
                    LogUtils.debug(
                        "ConversationItemView",
                        "toggleCheckedState $dumpLog exception: ${e.message} "
                    )
                }
                checkedSet?.toggle(item)
            }
            updateCheckboxState()
            return true
        }
        return false
    }

    /**
     * Flips starred locally, records the new value as 1 or 0, updates the list with column 2, and
     * persists only when the adapter's cursor is a ConversationCursor.
     */
    fun toggleStarred() {
        conversation?.let { item ->
            item.starred = !item.starred
            DcsUtils.trackIntEvent("Folder", "swipe_mark_star", if (item.starred) 1 else 0)
            // The flag is flipped before batchFlag and updateBoolean run, so both see the new
            // value.
            notifyConversationChanged(item, 2, item.starred)
            (adapter?.cursor as? ConversationCursor)?.updateBoolean(
                batchFlag,
                setOf(item),
                "starred",
                item.starred
            )
        }
    }

    @VisibleForTesting
    fun updateBackground() {
        if (menuItemStyle == 2 && adapter?.isCursorValid() == false) {
            setBackgroundResource(R.drawable.round_corner_conversation_item_background)
        } else {
            setBackgroundResource(R.drawable.conversation_item_background)
        }
    }

    @VisibleForTesting
    fun updateCheckboxState() {
        // The checkbox shows only while the adapter's cursor is valid. Otherwise it is cleared and
        // hidden, and refresh runs only when it was not already GONE.
        if (adapter?.isCursorValid() == true) {
            checked = if (checkedSet != null) checkedSet?.contains(conversation) == true else false
            // Checkbox state 2 is used when checked and 0 when not.
            checkbox.setState(if (checked) 2 else 0)
            checkbox.visibility = VISIBLE
        } else {
            checked = false
            if (checkbox.visibility != GONE) {
                checkbox.setState(0)
                checkbox.visibility = GONE
                checkbox.refresh()
            }
        }
        // The row counts as selected when it is checked or when its tag equals the adapter's
        // cursor position. setSelected is called only on a change because the override has side
        // effects on the list.
        val selected: Boolean = (checked || (adapter?.cursorPosition == tag))
        if (isSelected != selected) {
            isSelected = selected
        }
    }

    @VisibleForTesting
    fun updateDate() {
        if (conversation != null) {
            dateTextView.text =
                FormatUtil.formatTimestamp(context, conversation?.dateMs ?: return)
        } else {
            dateTextView.text = ""
        }
    }

    /**
     * Hidden when the message-count preference is off or the count is at most 1. Counts of four or
     * more digits show the ellipsis string at the double width; for example 1000 becomes "…" and
     * 42 uses the double minimum width.
     */
    @VisibleForTesting
    fun updateNumberGroup() {
        val conv: Conversation? = conversation
        if (!isMessageCountEnabled()) {
            numberGroup.visibility = GONE
        } else if (conv != null && conv.getMessageCount() <= 1) {
            numberGroup.visibility = GONE
        } else {
            // A missing conversation shows "null" here, which falls into the ellipses branch.
            val countText = conversation?.getMessageCount().toString()
            if (countText.length > 3) {
                numberTextView.text = numberTextEllipses
                ViewUtils.setLayoutWidth(
                    numberGroup,
                    ResourcesUtils.getDimensionPixelSize(R.dimen.conv_list_messages_double_number_bg_width)
                )
            } else {
                numberTextView.text = countText
                // Picks a minimum width by digit count: 5 gets the single width, 42 the double and
                // 999 the three-digit width.
                numberGroup.minimumWidth = when (countText.length) {
                    1 -> {
                        ResourcesUtils.getDimensionPixelSize(R.dimen.conv_list_messages_number_bg_width)
                    }

                    2 -> {
                        ResourcesUtils.getDimensionPixelSize(R.dimen.conv_list_messages_double_number_bg_width)
                    }

                    else -> {
                        ResourcesUtils.getDimensionPixelSize(R.dimen.conv_list_messages_three_number_bg_width)
                    }
                }
            }
            numberGroup.visibility = VISIBLE
        }
    }

    @VisibleForTesting
    fun updatePaperclip() {
        paperclipImageView.setImageResource(R.drawable.ic_attach_file_14dp)
        paperclipImageView.visibility = if (conversation?.hasAttachments == true) VISIBLE else GONE
    }

    @VisibleForTesting
    fun updateReplyStatus() {
        // A null conversation counts as neither replied nor forwarded, so the badge is hidden.
        val toReplied = conversation?.let { Conversation.isReplied(it) } ?: false
        val toForward = conversation?.let { Conversation.isForwarded(it) } ?: false
        val viewVisible = toReplied or toForward
        replyStatusImageView.visibility = if (viewVisible) VISIBLE else GONE
        if (!viewVisible) {
            // Neither replied nor forwarded.
            return
        }

        // When both flags are set, the combined badge wins over the single ones.
        if (toReplied and toForward) {
            replyStatusImageView.setImageResource(R.drawable.ic_badge_reply_forward_holo_light)
        } else if (toReplied) {
            replyStatusImageView.setImageResource(R.drawable.ic_badge_reply_holo_light)
        } else if (toForward) {
            replyStatusImageView.setImageResource(R.drawable.ic_badge_forward_holo_light)
        }
    }

    /**
     * Works only when bindConfig enables sender images. The flip drawable is created once and
     * registers this view as its callback so its invalidations redraw the row. The avatar shows
     * the mailbox display name when the mailbox name is shown, otherwise the first sender,
     * otherwise an empty pair.
     */
    @VisibleForTesting
    fun updateSenderImage(senderInfoList: ArrayList<Pair<String, String>>) {
        if (bindConfig?.showSenderImage == true) {
            if (senderDrawable == null) {
                val newSenderDrawable = CheckableContactFlipDrawable(resources, cabAnimationDuration)
                senderDrawable = newSenderDrawable
                newSenderDrawable.callback = this
            }
            senderDrawable?.getContactDrawable()?.let { contactDrawable ->
                if (isMailboxNameShown()) {
                    val type: Int = conversation?.mailboxType ?: 0
                    val mailboxName: String = AddressConfig.getMailboxDisplayName(type)
                    bindSenderDrawable(contactDrawable, Pair(mailboxName, mailboxName))
                } else {
                    if (senderInfoList.isNotEmpty()) {
                        val emailsFirstSender: Pair<String, String> = senderInfoList[0]
                        bindSenderDrawable(contactDrawable, emailsFirstSender)
                    } else {
                        bindSenderDrawable(contactDrawable, Pair("", ""))
                    }
                }
            }
            senderImageView.setImageDrawable(senderDrawable)
            senderParent.visibility = VISIBLE
        } else {
            senderParent.visibility = GONE
        }
    }

    @VisibleForTesting
    fun updateServerImage() {
        serverImageView.visibility = if (conversation?.fromServer == true) VISIBLE else GONE
    }

    @VisibleForTesting
    fun updateSnippet() {
        val conv = conversation
        val snippet: String? = conv?.snippet
        // Shows an empty snippet when there is no conversation or no snippet. Otherwise the text
        // is highlighted only if the adapter reports isItemChecked(0).
        if (conv == null || snippet == null) {
            snippetTextView.text = ""
        } else {
            var formattedSnippet = SpannableStringBuilder(snippet)
            if (adapter?.isItemChecked(0) == true) {
                formattedSnippet = highlightText(formattedSnippet, adapter!!)
            }
            snippetTextView.text = formattedSnippet
        }
    }

    @VisibleForTesting
    fun updateStar() {
        starImageView.visibility = if (conversation?.starred == true) VISIBLE else GONE
    }

    /**
     * At most one unread marker is visible: the bubble when sender images are on, the plain dot
     * when they are off, and neither when there is no conversation.
     */
    @VisibleForTesting
    fun updateUnreadState() {
        val conv: Conversation? = conversation
        if (conv != null) {
            val isUnread: Boolean = !conv.read
            if (bindConfig?.showSenderImage == true) {
                unreadImageView.visibility = GONE
                unreadBubbleImageView.visibility = if (isUnread) VISIBLE else GONE
            } else {
                unreadImageView.visibility = if (isUnread) VISIBLE else GONE
                unreadBubbleImageView.visibility = GONE
            }
        } else {
            unreadImageView.visibility = GONE
            unreadBubbleImageView.visibility = GONE
        }
    }

    override fun toggle(): Boolean {
        return toggleCheckedState(null)
    }

    /**
     * Builds the flags passed to ConversationCursor.updateBoolean. Bit 1 is set for a threaded
     * conversation with counts enabled, and bit 2 when the mailbox name is needed and shown. 0x10
     * is added only on top of a nonzero value; for example, threaded in an unread folder gives 1
     * or 0x10, which is 0x11.
     */
    @get:VisibleForTesting
    internal val batchFlag: Int
        get() {
            var preference: Int = if (isMessageCountEnabled() && conversation?.isThreaded() == true) {
                1
            } else {
                0
            }

            conversation?.let { conv ->
                if (conv.needsMailboxName() && isMailboxNameShown()) {
                    preference = preference or 2
                }
            }
            if (preference != 0 && (ConversationFilterUtil.isFilterCleared() || displayedFolder?.isUnread() == true || displayedFolder?.isStarred() == true)) {
                preference = preference or 0x10
            }
            return preference
        }

    /**
     * Uses the recyclerView of a SlideConversationItemView parent first and falls back to the
     * adapter's list view; it can be null when neither exists.
     */
    @get:VisibleForTesting
    internal val listView: SwipeableRecyclerView?
        get() {
            val parentView: View? = parent as? View
            var listView: SwipeableRecyclerView? =
                if (parentView is SlideConversationItemView) parentView.recyclerView else null

            if (listView == null) {
                listView = adapter?.listView
            }
            return listView
        }

    /**
     * Each participant becomes (name, display), where display is the email if present and the name
     * otherwise. ("Ann", no email) gives ("Ann","Ann"), (no name, "a@x") gives ("a@x","a@x"), and
     * participants with neither are skipped.
     */
    @get:VisibleForTesting
    internal val senderInfoList: ArrayList<Pair<String, String>>
        get() {
            val returnValue = ArrayList<Pair<String, String>>()
            val participants = conversation?.conversationInfo?.participantInfos
            if (participants != null) {
                for (participant in participants) {
                    val currentEmail = participant.email
                    val currentName = participant.name
                    if (!currentName.isNullOrEmpty()) {
                        val display = if (!currentEmail.isNullOrEmpty()) currentEmail else currentName
                        returnValue.add(Pair(currentName, display))
                    } else if (!currentEmail.isNullOrEmpty()) {
                        returnValue.add(Pair(currentEmail, currentEmail))
                    }
                }
            }

            return returnValue
        }

    /**
     * itemChanged is true only when an earlier conversation exists and is not equal to the new
     * one. In that case the contact drawable is unbound before the views redraw, so the first bind
     * never unbinds.
     */
    fun bind(
        conversation: Conversation, checkedSet: ConversationCheckedSet?, folder: Folder?,
        bindConfig: BindConfig
    ) {
        val previousItem: Conversation? = this.conversation
        val itemChanged: Boolean = previousItem != null && previousItem != conversation
        this.conversation = conversation
        this.checkedSet = checkedSet
        displayedFolder = folder
        this.bindConfig = bindConfig
        if (itemChanged) {
            senderDrawable?.getContactDrawable()?.unbind()
        }
        updateAllViews()
    }

    fun createHideAnimator(): Animator {
        return createHeightAnimator(false)
    }

    /**
     * The slide runs first and the height collapse starts only after it ends.
     */
    fun createDismissAnimator(listSwipeTranslation: Float): Animator {
        val slideAnimator = createSlideAnimator(listSwipeTranslation, false)
        val heightAnimator = createHeightAnimator(false)
        val finalAnimator = AnimatorSet()
        finalAnimator.playSequentially(slideAnimator, heightAnimator)
        return finalAnimator
    }

    @SuppressLint("ObjectAnimatorBinding")
    @VisibleForTesting
    fun createHeightAnimator(show: Boolean): ObjectAnimator {
        val start = if (show) 0f else 1f
        val end = if (show) 1f else 0f
        val slideAnimator = ObjectAnimator.ofFloat(this, "animatedHeightFraction", start, end)
        slideAnimator.interpolator = DecelerateInterpolator(2f)
        slideAnimator.duration = shrinkAnimationDuration.toLong()
        return slideAnimator
    }

    fun createSlideInAnimator(): Animator {
        return createSlideAnimator(0f, true)
    }

    @VisibleForTesting
    fun createSlideAnimator(listSwipeTranslation: Float, fIn: Boolean): ObjectAnimator {
        val listWidth = listView?.measuredWidth ?: 0
        val start = if (fIn) -listWidth.toFloat() else listSwipeTranslation
        val end = if (fIn) {
            0f
        } else if (!ViewUtils.isViewRtl(this)) {
            -listWidth.toFloat()
        } else {
            listWidth.toFloat()
        }
        val slideAnimator = ObjectAnimator.ofFloat(this, "translationX", start, end)
        slideAnimator.interpolator =
            DecelerateInterpolator(2f)
        slideAnimator.duration = slideAnimationDuration.toLong()
        return slideAnimator
    }

    /**
     * Height and alpha both grow from 0 to 1 at the same time, with a hardware layer enabled
     * through the listener.
     */
    fun createShowAnimator(): Animator {
        val heightAnimator = createHeightAnimator(true)

        val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
        alphaAnimator.duration = shrinkAnimationDuration.toLong()
        alphaAnimator.interpolator = DecelerateInterpolator(2f)

        val finalAnimator = AnimatorSet()
        finalAnimator.playTogether(heightAnimator, alphaAnimator)
        finalAnimator.addListener(HardwareLayerEnabler(this))
        return finalAnimator
    }

    @VisibleForTesting
    fun isMessageCountEnabled(): Boolean {
        // Reads the global preference on every call, so a change takes effect on the next refresh.
        return MailPrefs.get().isMessageCountEnabled()
    }

    /**
     * The elvis operator binds tighter than &&. The result is therefore true only when a folder
     * exists, is neither drafts nor outbox, and the conversation needs its mailbox name.
     */
    @VisibleForTesting
    fun isMailboxNameShown(): Boolean {
        return displayedFolder?.let {
            !(it.isDraft() || it.isOutbox())
        } ?: false && conversation?.needsMailboxName() == true
    }

    /**
     * Cache, resolver and decode size are set on every call. The key simply concatenates the two
     * strings, so ("Ann","a@x") gives "Anna@x". The drawable is unbound only when the key changes,
     * but bind runs every time.
     */
    @VisibleForTesting
    fun bindSenderDrawable(
        drawable: ContactDrawable,
        senderInfo: Pair<String, String>
    ) {
        drawable.setBitmapCache(adapter?.bitmapCache)
        drawable.setContactResolver(adapter?.contactResolver)
        drawable
            .setDecodeDimensions(
                ResourcesUtils.getDimensionPixelSize(R.dimen.contact_image_width),
                ResourcesUtils.getDimensionPixelSize(R.dimen.contact_image_height)
            )
        val key: String = senderInfo.first + senderInfo.second
        if (senderImageTag != key) {
            drawable.unbind()
            senderImageTag = key
        }
        drawable.bind(senderInfo.first, senderInfo.second)
    }

    fun setDividerVisible(visible: Boolean) {
        divider.visibility = GONE
    }

    /**
     * When selected, tells the list view which conversation is selected, before the super call.
     */
    override fun setSelected(selected: Boolean) {
        if (selected) {
            listView?.setSelectedConversation(conversation)
        }
        super.setSelected(selected)
        // With menu style 2 and an invalid cursor, the selection is mirrored onto the nearest
        // SlideConversationItemView ancestor.
        if (menuItemStyle == 2 && adapter?.isCursorValid() == false) {
            ViewUtils.findParentOfType(this, SlideConversationItemView::class.java)
                ?.contentSelected = selected
        }
    }

    /**
     * Same flow as toggleStarred but for the read flag, using column 1.
     */
    fun toggleRead() {
        conversation?.let { item ->
            item.read = !item.read
            DcsUtils.trackIntEvent(
                "Folder",
                "swipe_mark_read",
                if (item.read) 1 else 0
            )
            notifyConversationChanged(item, 1, item.read)
            ((adapter?.cursor) as? ConversationCursor)?.updateBoolean(
                batchFlag,
                setOf(item),
                "read",
                item.read
            )
        }
    }

    @VisibleForTesting
    fun notifyConversationChanged(
        conv: Conversation,
        columnId: Int,
        faked1: Boolean
    ) {
        // Does nothing when no list view can be found.
        listView?.updateConversationState(conv, columnId, faked1)
    }

    @VisibleForTesting
    fun updateAllViews() {
        // The checkbox state is settled before the text updates. updateSenders also refreshes the
        // sender image.
        updateBackground()
        updateCheckboxState()
        updateSubject()
        updateSnippet()
        updateSenders()
        updateUnreadState()
        updateStar()
        updatePaperclip()
        updateServerImage()
        updateNumberGroup()
        updateReplyStatus()
        updateDate()
    }

    /**
     * Replaces all participant text with the mailbox display name. An empty name leaves the text
     * as it is, and a failed replace is only logged.
     */
    @VisibleForTesting
    fun replaceWithMailboxName(participantText: SpannableStringBuilder) {
        val mailboxName: String = AddressConfig.getMailboxDisplayName(conversation?.mailboxType ?: 0)
        if (TextUtils.isEmpty(mailboxName)) {
            return
        }
        runCatching {
            participantText.replace(0, participantText.length, mailboxName)
        }.onFailure {
            LogUtils.error(
                "ConversationItemView", "mailbox name display replace error, "
                        + " type=${conversation?.mailboxType ?: 0}"
            )
        }
    }

    fun resetAnimationState() {
        // Leave the item alone while the list is still animating.
        val listView: SwipeableRecyclerView? = this.listView
        // Resets alpha and translation only when there is no adapter, no list, or the list is not
        // animating items, so running item animations are not cut short.
        if (adapter == null || listView == null || !listView.isAnimatingItems()) {
            Trace.beginSection("reset")
            if (alpha != 1.0f) {
                alpha = 1.0f
            }
            if (translationX != 0.0f) {
                translationX = 0.0f
            }
            Trace.endSection()
        }
    }

    /**
     * Must run before bind, because highlighting, the checkbox, the contact cache and list lookup
     * all read the adapter.
     */
    fun setup(
        activity: RecyclerRelatedControllableActivity?,
        adapter: AdapterCallback?
    ) {
        this.activity = activity
        this.adapter = adapter
    }

    /**
     * The long-click handler defaults to doing nothing, so implementers only need onItemClick.
     */
    interface ConversationItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int) {}
    }
}
