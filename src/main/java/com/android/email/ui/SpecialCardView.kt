/*
 * A card that sits at the top of the conversation list as a special item and decides from the
 * current folder and cursor whether it belongs there. When gone, the card shrinks to zero height
 * with no margins so it takes up no space. onUpdate works out showInList and hides or restores the
 * card. It only restores a card that it hid itself. Every visibility change goes through
 * setVisibility, which can refuse to show the card, skips changes that alter nothing, resizes the
 * card and refreshes the adapter, then calls onVisibilityChanged.
 */
package com.android.email.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import com.android.email.R
import com.android.email.browse.ConversationCursor
import com.android.email.providers.Folder
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.garberex.appcompat.tips.def.COUIDefaultTopTips

open class SpecialCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : COUIDefaultTopTips(context, attrs, defStyleAttr), ConversationSpecialItemView {

    @VisibleForTesting
    internal var listAdapter: AdapterCallback? = null
    @VisibleForTesting
    internal var showInList: Boolean = false
    /**
     * Setting this to false forces the card to GONE, and while it is false any request for VISIBLE
     * is dropped. Setting it back to true does not show the card again on its own.
     */
    var canShowView: Boolean = true
        set(value) {
            field = value
            if (!value) {
                visibility = View.GONE
            }
        }
    var onVisibilityChanged: ((visibility: Int) -> Unit)? = null
    @VisibleForTesting
    internal var hiddenByShowInList = false
    @VisibleForTesting
    internal val verticalMargin by lazy { ResourcesUtils.getDimensionPixelOffset(R.dimen.qn_view_margin_top) }
    @VisibleForTesting
    internal val horizontalMargin by lazy { ResourcesUtils.getDimensionPixelOffset(R.dimen.common_padding_border_card) }
    override val shouldDisplayInList: Boolean
        get() = showInList

    override val position: Int
        get() = 0
    val isVisible: Boolean
        get() = visibility == View.VISIBLE

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The card starts collapsed, with zero height and no margins, until a VISIBLE change
        // expands it.
        setMarginAndHeight(true)
    }

    override fun onUpdate(folder: Folder?, cursor: ConversationCursor?) {
        // A null folder leaves the visibility and showInList untouched.
        if (folder != null) {
            showInList = shouldShowInList(folder, cursor)
            LogUtils.debug(TAG, "show in list = $showInList")
            // For example, if the card is visible and the folder is not the inbox, it is hidden
            // and the flag is set. A later update for a non-empty inbox shows it again and clears
            // the flag.
            if (visibility == View.VISIBLE && !showInList) {
                visibility = View.GONE
                hiddenByShowInList = true
            } else if (showInList && hiddenByShowInList) {
                visibility = View.VISIBLE
                hiddenByShowInList = false
            }
        }
    }

    override fun setAdapter(callback: AdapterCallback?) {
        listAdapter = callback
    }

    override fun setVisibility(visibility: Int) {
        if (!canShowView && visibility == View.VISIBLE) {  //external env set visible. intercept
            return
        }
        // Returning here means the adapter refresh and the callback run only on a real change of
        // state.
        if (this.visibility == visibility) {
            return
        }
        // Layout params change before the view's own visibility does, so the adapter refresh and
        // the next layout pass use the new height.
        notifyAdapter(visibility)
        super.setVisibility(visibility)
        onVisibilityChanged?.invoke(visibility)
    }

    @VisibleForTesting
    open fun shouldShowInList(folder: Folder, cursor: ConversationCursor?): Boolean {
        // All four conditions must hold, so a null cursor or one with zero rows gives false.
        return folder.isInbox() && folder.supportsSpecialItems() && cursor != null && cursor.count > 0
    }

    // Updates layout and notifies the adapter when visibility changes
    @VisibleForTesting
    internal fun notifyAdapter(visibility: Int) {
        when (visibility) {
            View.VISIBLE -> {
                setMarginAndHeight(false)
                listAdapter?.notifyDataSetChanged()
            }
            View.GONE -> {
                setMarginAndHeight(true)
                listAdapter?.notifyDataSetChanged()
                // INVISIBLE matches no branch, so layout and adapter stay as they are.
            }
        }
    }

    @VisibleForTesting
    internal fun setMarginAndHeight(gone: Boolean) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            if (gone) {
                // set height 0 when gone
                it.height = 0
                it.setMargins(0, 0, 0, 0)
            } else {
                // restore height after visible
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.setMargins(horizontalMargin, verticalMargin,
                        horizontalMargin, verticalMargin)
            }
        }
    }

    companion object {
        private const val TAG = "SpecialItemView"
    }
}
