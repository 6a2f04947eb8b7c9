/*
 * A list row that stacks a date header, a conversation row and a divider vertically, and can wrap
 * the row in a slide-to-reveal menu with delete, read/unread and star actions. The constructor
 * fixes the layout once: with slide enabled the row becomes the content of a SlideItemView,
 * otherwise it is added directly. bindConversation fills the header, divider and row, and sets the
 * menu items' states from the conversation's read and starred flags. While attached, the view
 * registers with ConversationViewManager for split-screen and subject-identifier events, and each
 * event recomputes through updateSlideState whether delete is allowed. Slide gestures and
 * deletions are passed on to the enclosing SwipeableRecyclerView.
 */
package com.android.email.browse

import android.animation.Animator
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import com.android.email.R
import com.android.email.oplusui.utils.DateMarkUtil
import com.android.email.preferences.SharePreferenceUtil
import com.android.email.providers.Account
import com.android.email.providers.Conversation
import com.android.email.providers.Folder
import com.android.email.ui.AdapterCallback
import com.android.email.ui.ConversationCheckedSet
import com.android.email.ui.ConversationViewManager
import com.android.email.ui.RecyclerRelatedControllableActivity
import com.android.email.ui.SplitScreenHelpersCallback
import com.android.email.ui.SubjectIdentifierCallback
import com.android.email.ui.SwipeableItemView
import com.android.email.ui.SwipeableRecyclerView
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.android.email.utils.dcs.DcsUtils
import com.android.email.utils.helper.ConversationSplitHelper
import com.android.email.widget.slide.SlideItemView
import com.android.email.widget.slide.SlideMenuItem
import com.android.email.widget.slide.SlideRecyclerView
import com.android.email.widget.slide.SlideViewGroup

private const val TAG = "SlideConversationItemView"

/**
 * Bit flags for the constructor's menuFlags; for example 0x03 creates both the unread and the
 * starred menu items, and 0 creates neither.
 */
private const val MENU_UNREAD = 0x01
private const val MENU_STARRED = 0x02

class SlideConversationItemView @JvmOverloads constructor(
    context: Context, account: Account?,
    withSlideItem: Boolean = false, menuFlags: Int = 0
) : SlideViewGroup(context), ToggleableItem, SplitScreenHelpersCallback, SubjectIdentifierCallback,
    SwipeableItemView {

    /**
     * Assigned by initDateMark, which the init block calls before any other use.
     */
    private lateinit var dateMark: TextView
    private val divideLine: View
    val conversationItemView: ConversationItemView

    @VisibleForTesting
    internal var unreadMenuItem: SlideMenuItem? = null

    @VisibleForTesting
    internal var starredMenuItem: SlideMenuItem? = null

    /**
     * Walks up the parent chain on every access, so it is null while detached or when the row is
     * not inside a SwipeableRecyclerView.
     */
    val recyclerView: SwipeableRecyclerView?
        get() = ViewUtils.findParentOfType(this, SwipeableRecyclerView::class.java)

    /**
     * Forwarding does nothing when the view was built without a slide item.
     */
    var contentSelected = false
        set(value) {
            field = value
            slideItemView?.setContentSelected(value)
        }

    /**
     * Set after a split-screen event for this conversation so that the next onSubjectIdentified
     * call skips a second status update; that call then clears it.
     */
    private var pendingSubjectVerify = false

    private val conversationId: Long?
        get() = conversationItemView.conversation?.id

    /**
     * Falls back to -1 when no conversation is bound.
     */
    private val subjectIdentifier: Long
        get() = conversationItemView.conversation?.subjectIdentifier ?: -1

    private fun isSubjectAggregation() = conversationItemView.conversation?.isSubjectAggregation() ?: false

    init {
        // Children stack in the order they are added: date header, then the row or slide item,
        // then the divider.
        orientation = VERTICAL

        initDateMark()

        // Passing this as parent with attachToRoot false gives the divider layout params from this
        // group; it is added last, at the bottom.
        divideLine = LayoutInflater.from(context)
            .inflate(R.layout.divide_line_list, this, false)

        // Inflated with no parent because it is attached later, either directly or as the slide
        // item's content.
        conversationItemView = LayoutInflater.from(context)
            .inflate(R.layout.conversation_item_view, null)
                as ConversationItemView

        if (withSlideItem) {
            initSlideItem(menuFlags)
        } else {
            addView(conversationItemView)
        }

        addView(divideLine)
    }

    private fun initDateMark() {
        dateMark = TextView(context).apply {
            setTextAppearance(com.oplus.sauaar.R.style.textAppearanceLargestTitle)
            setOnClickListener(null)
            setBackgroundColor(ResourcesUtils.getColor(android.R.color.transparent))
            includeFontPadding = false
            // Set after the text appearance, so the 12sp size overrides the style's size.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(ResourcesUtils.getColor(R.color.contact_edit_email_tip_text_color))
            textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            minHeight = ResourcesUtils.getDimensionPixelOffset(R.dimen.mailbox_title_min_height)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setPadding(
                ResourcesUtils.getDimensionPixelSize(R.dimen.common_padding_border_card),
                ResourcesUtils.getDimensionPixelOffset(R.dimen.mailbox_item_vertical_spacing),
                ResourcesUtils.getDimensionPixelSize(R.dimen.common_padding_border_card),
                ResourcesUtils.getDimensionPixelOffset(R.dimen.mailbox_item_vertical_spacing)
            )
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        addView(dateMark)
    }

    /**
     * Delete is allowed only when no other helper is active for this id and, when no callback is
     * given, the subject identifier is not used by another view. With a callback, verifyResult is
     * always false, so only the helper check counts. Example: disable false and verifyResult true
     * give canDelete false.
     */
    private fun updateSlideState(id: String, callback: ((Boolean) -> Unit)? = null) {
        var disable = false
        var verifyResult = false

        disable = ConversationViewManager.isOtherHelperActive(id, null)
        verifyResult = if (callback != null) {
            false
        } else {
            ConversationViewManager.isIdentifierUsedByOther(id, subjectIdentifier)
        }

        LogUtils.debug(TAG, "disable = $disable verifyResult = $verifyResult")

        // Does nothing when the view was built without a slide item.
        slideItemView?.apply {
            canDelete = !disable && !verifyResult
            updateDeleteItemColor()
            invalidate()
        }

        // The callback receives the disable flag, not canDelete.
        callback?.let {
            it.invoke(disable)
        }
    }

    @VisibleForTesting
    fun initSlideItem(menuFlags: Int) {
        val slideItemView = LayoutInflater.from(context)
            .inflate(R.layout.slide_item_view, this, false) as SlideItemView
        slideItemView.setSpringAnimation(true)
        slideItemView.callback = SlideViewGroup.SlideItemViewCallback(this)

        if ((menuFlags and MENU_UNREAD) != 0) {
            val unreadMenuItem = SlideMenuItem(
                context, R.id.slide_unread,
                R.drawable.mailbox_operation_icon_read
            ).apply {
                setIconColorRes(R.color.slide_bg_color_blue)
                setTextRes(R.string.mark_read)
                setSecondaryTextRes(R.string.mark_unread)
                setSecondaryIconRes(R.drawable.mailbox_operation_icon_unread)
                // The unread item is created hidden.
                setVisible(false)
            }
            slideItemView.addMenuItem(unreadMenuItem)
            this.unreadMenuItem = unreadMenuItem
        }

        if ((menuFlags and MENU_STARRED) != 0) {
            val starSlideMenuItem = SlideMenuItem(
                context, R.id.slide_starred,
                R.drawable.mailbox_operation_icon_star2
            ).apply {
                setIconColorRes(R.color.slide_bg_color_orange)
                setTextRes(R.string.remove_star)
                setSecondaryTextRes(R.string.navigation_menu_add_star)
                setSecondaryIconRes(R.drawable.mailbox_operation_icon_star_outline)
            }
            // Added with insertMenuItem, unlike the unread item, which uses addMenuItem.
            slideItemView.insertMenuItem(starSlideMenuItem)
            this.starredMenuItem = starSlideMenuItem
            // Fast delete is turned on only when there is no star item.
            slideItemView.enableFastDelete = false
        } else {
            slideItemView.enableFastDelete = true
        }

        addView(slideItemView)
        this.slideItemView = slideItemView
        // The conversation row becomes the slide item's content instead of a direct child of this
        // group.
        slideItemView.setContentView(conversationItemView)
    }

    override fun isSlideEnabled(): Boolean {
        // Slide stays enabled when there is no enclosing list.
        return recyclerView?.enableSwipe ?: true
    }

    /** The list's swipe helper moves the conversation's view. */
    override fun getSwipeableView(): SwipeableItemView.SwipeableView =
        SwipeableItemView.SwipeableView.wrap(conversationItemView)

    override fun isSwipeEnabled(): Boolean = isSlideEnabled()

    /**
     * Routes a swipe dismissal through the same delete path as the slide menu, using the current
     * parent list.
     */
    override fun dismiss() = onItemDeleted(recyclerView)

    /**
     * The platform touch slop is the smallest movement that counts as a scroll.
     */
    override fun getMinAllowScrollDistance(): Float =
        ViewConfiguration.get(context).scaledTouchSlop.toFloat()

    override fun onSlidingStateChanged(sliding: Boolean) {
        recyclerView?.apply {
            if (sliding) {
                onItemSlideStart()
                // Remembers this row's slide item on the list so the list can refer to it while
                // the slide is in progress.
                lastSlideItemView = slideItemView
            } else {
                onItemSlideEnd()
            }
        }
    }

    override fun onItemDeleted(view: SlideRecyclerView?) {
        // The swipe-delete preference is recorded even when no list is found and nothing is
        // deleted.
        SharePreferenceUtil.getInstance().setSwipeDeleteUsed(true)

        var recyclerView = recyclerView
        // Falls back to the passed view when this row can no longer find its parent list.
        if (recyclerView == null && view is SwipeableRecyclerView) {
            recyclerView = view
        }

        recyclerView?.let {
            // Cleared before deletion so the list no longer points at the slide item being
            // removed.
            it.lastSlideItemView = null
            DcsUtils.trackEvent("Folder", "swipe_delete", null)
            it.deleteSwipedItem(conversationItemView)
            closeSlideItem()
        }
    }

    override fun onMenuItemClick(menuItem: SlideMenuItem) {
        LogUtils.debug(
            TAG, "onSlideMenuItemClick-> "
                    + "name=" + resources.getResourceEntryName(menuItem.getPosition())
                    + " id=" + conversationId
        )
        // Only the star item reacts to clicks; the unread item reacts through onMenuItemSelected.
        when (menuItem.getPosition()) {
            R.id.slide_starred -> conversationItemView.toggleStarred()
        }
    }

    override fun onMenuItemSelected(menuItem: SlideMenuItem, status: Int) {
        LogUtils.debug(
            TAG, "onSlideStatusChange-> "
                    + "name=" + resources.getResourceEntryName(menuItem.getPosition())
                    + " status=" + status
                    + " id=" + conversationId
        )
        when (menuItem.getPosition()) {
            // Read state toggles on a status change rather than on a click.
            R.id.slide_unread -> conversationItemView.toggleRead()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val id = conversationId
        LogUtils.debug(TAG, "isSubjectAggregation=${isSubjectAggregation()} id=$id")
        // Nothing is registered for split-screen events when no conversation is bound at attach
        // time.
        id?.let {
            updateSlideState(it.toString())
            ConversationViewManager.addSplitScreenHelpersCallback(it.toString(), this)
        }
        // Only conversations grouped by subject listen for subject-identifier events.
        if (isSubjectAggregation()) {
            ConversationViewManager.addSubjectIdentifierCallback(subjectIdentifier, this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ConversationViewManager.removeSplitScreenHelpersCallback(this)
        // Removes the subject callback under the current subjectIdentifier, mirroring the
        // condition used at attach.
        if (isSubjectAggregation()) {
            ConversationViewManager.removeSubjectIdentifierCallback(subjectIdentifier, this)
        }
    }

    override fun initSlideItemView() {
        // do nothing
    }

    override fun toggle() = conversationItemView.toggle()

    private fun updateViewStatus(id: String) {
        // Re-enables the row only in edit mode, and only when no other helper is active for the
        // id.
        updateSlideState(id) {
            if (conversationItemView.isInEditMode && !it) {
                conversationItemView.isEnabled = true
                ConversationSplitHelper.setViewEnabled(this, true)
            }
        }
    }

    override fun onSubjectIdentified(id: String, identifier: Long) {
        LogUtils.debug(
            TAG, "onSubjectVerify $id, $identifier, "
                    + "$subjectIdentifier, $pendingSubjectVerify"
        )
        // Events for other subject identifiers are ignored, as is the first event after a
        // split-screen update.
        if (identifier == subjectIdentifier && !pendingSubjectVerify) {
            updateViewStatus(id)
        }
        // Cleared whether or not the update ran, so only one event is skipped.
        pendingSubjectVerify = false
    }

    override fun onSplitScreenEvent(id: String, status: Int) {
        // The conversation id is compared as a string, because event ids arrive as strings.
        if (id == conversationId?.toString()) {
            updateViewStatus(id)
            pendingSubjectVerify = true
        }
    }

    fun bindConversation(
        conversation: Conversation, activity: RecyclerRelatedControllableActivity?,
        selectedConversationSet: ConversationCheckedSet?, folder: Folder?,
        callback: AdapterCallback?, bindConfig: BindConfig
    ) {
        // The date text is set even when the header is then hidden.
        dateMark.text = DateMarkUtil.formatDateMark(conversation.dateMs)

        dateMark.visibility = if (bindConfig.showDateMark) VISIBLE else GONE
        divideLine.visibility = if (bindConfig.showLineMark) VISIBLE else GONE

        // The row's setup runs before bind.
        conversationItemView.setup(activity, callback)
        conversationItemView.bind(
            conversation, selectedConversationSet,
            folder, bindConfig
        )
        unreadMenuItem?.apply {
            // State 1 when the conversation is unread, 2 otherwise. The starred item below uses
            // state 1 when starred.
            setState(if (conversation.read) 2 else 1)
        }
        starredMenuItem?.apply {
            // Example: a starred conversation gives state 1, an unstarred one gives state 2.
            setState(if (conversation.starred) 1 else 2)
        }
    }

    fun refreshItem() {
        // Resets any leftover animation state on the row, for example when the view is reused
        // after an animation.
        conversationItemView.resetAnimationState()
    }

    fun startSlideAnimation(
        listener: Animator.AnimatorListener?, slide: Boolean, translationY: Float
    ) {
        // When slide is true the row animates out with a dismiss animator that uses translationY;
        // otherwise it uses a hide animator.
        val animator = if (slide) {
            conversationItemView.createDismissAnimator(translationY)
        } else {
            conversationItemView.createHideAnimator()
        }
        // The listener is attached before start so it receives the animation's start callback.
        animator.addListener(listener)
        animator.start()
    }

    fun startExpandAnimation(listener: Animator.AnimatorListener?, slideIn: Boolean) {
        // When slideIn is true the row returns with a slide-in animator; otherwise it uses a show
        // animator.
        val animator = if (slideIn) {
            conversationItemView.createSlideInAnimator()
        } else {
            conversationItemView.createShowAnimator()
        }
        animator.addListener(listener)
        animator.start()
    }

    companion object {

    }
}
