/*
 * Builds a bottom-sheet dialog with a title, a scrollable message, a click-info line and two
 * buttons. The with* methods only store values, and createDialog inflates the layout and binds
 * them. Every with* method fills a lateinit field that createDialog reads, so all five must be
 * called first, or createDialog throws. After layout, the message height decides whether a footer
 * is shown and whether the scroll view gets bottom padding. The companion builds text with one
 * clickable span that forwards clicks to an OnInfoClickListener.
 */
package com.android.email.ui

import android.content.Context
import android.content.res.ColorStateList
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import com.android.email.R
import com.android.email.login.activity.WelcomeActivity
import com.android.email.oplusui.dialog.OplusBottomSheetDialog
import com.android.email.utils.ObjectConstructInjector
import com.android.email.utils.ResourcesUtils
import com.android.email.widget.EmailClickableSpan
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.statement.COUIMaxHeightScrollView

class PrivacyPolicyBottomSheetDialog(
    private val context: Context,
    private val themeResId: Int
) : OplusBottomSheetDialog(context, themeResId) {

    /**
     * Called on each back-key release that reaches the dialog's key listener, but only when a
     * listener is set.
     */
    private var keyDownListener: DialogOnKeyDownListener? = null

    /**
     * Copied to behavior.isDraggable in createDialog.
     */
    private var draggable = true

    private var canceledOnTouchOutside = true

    lateinit var mTitle: CharSequence
    /**
     * Stays 0 until withPositiveButton runs; createDialog turns it into text through
     * ResourcesUtils.getString.
     */
    private var positiveButtonTextRes: Int = 0
    private var negativeButtonTextRes: Int = 0
    lateinit var mMessage: CharSequence
    lateinit var mClickInfo: CharSequence

    lateinit var mPositiveClickListener: View.OnClickListener
    lateinit var mNegativeClickListener: View.OnClickListener

    companion object {

        fun create(context: Context, themeResId: Int): PrivacyPolicyBottomSheetDialog {
            return PrivacyPolicyBottomSheetDialog(context, themeResId)
        }

        @JvmStatic
        fun buildClickableText(
            context: Context,
            @StringRes textId: Int,
            @StringRes clickTextId: Int,
            listener: OnInfoClickListener
        ): SpannableString {

            // The click text is put into the textId format as its argument, so the span can be
            // placed by finding it in the formatted result.
            val clickText = ResourcesUtils.getString(clickTextId)

            val content = ResourcesUtils.getStringWithArgs(textId, clickText)
            // indexOf finds the first match, so a template that already holds the same words
            // before the argument gets the span there. For example, content "Read the policy" with
            // clickText "policy" gives start 9 and end 15.
            val start = content.indexOf(clickText, 0)
            val end = start + clickText.length

            val clickColor = context.getColorStateList(R.color.user_konwn_clickable_text_color)

            val clickSpan = buildEmailClickableSpan(clickColor, listener)
            val ss = ObjectConstructInjector.newSpannableString(content)
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing over text inserted at either
            // edge.
            ss.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            return ss
        }

        @VisibleForTesting
        fun buildEmailClickableSpan(
            colorStateList: ColorStateList,
            listener: OnInfoClickListener
        ): EmailClickableSpan {
            val clickSpan = EmailClickableSpan.create(colorStateList)
            // The span's click is wrapped in a lambda, so the listener is called with no
            // arguments.
            clickSpan.setClickListener {
                listener.onClick()
            }
            return clickSpan
        }
    }

    init {
        // Lets the window draw into the display cutout area; if the window is null, nothing is
        // set.
        window?.attributes?.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    }

    fun withTitle(title: CharSequence): PrivacyPolicyBottomSheetDialog {
        this.mTitle = title
        return this
    }

    fun withMessage(message: CharSequence): PrivacyPolicyBottomSheetDialog {
        this.mMessage = message
        return this
    }

    fun withClickInfo(info: CharSequence): PrivacyPolicyBottomSheetDialog {
        this.mClickInfo = info
        return this
    }

    fun withPositiveButton(
        textRes: Int,
        listener: View.OnClickListener
    ): PrivacyPolicyBottomSheetDialog {
        positiveButtonTextRes = textRes
        mPositiveClickListener = listener
        return this
    }

    fun withNegativeButton(
        textRes: Int,
        listener: View.OnClickListener
    ): PrivacyPolicyBottomSheetDialog {
        negativeButtonTextRes = textRes
        mNegativeClickListener = listener
        return this
    }

    /**
     * Returns this dialog itself, now configured but not yet shown.
     */
    fun createDialog(): OplusBottomSheetDialog {
        val bottomSheetView = LayoutInflater.from(context)
            .inflate(R.layout.layout_reminder_bottom_sheet, null)

        val reminderTitle = bottomSheetView.findViewById<TextView>(R.id.reminder_title)
        reminderTitle.setText(mTitle)

        val positiveButton = bottomSheetView.findViewById<COUIButton>(R.id.reminder_button_positive)

        positiveButton.setText(ResourcesUtils.getString(positiveButtonTextRes))
        positiveButton.setOnClickListener {
            mPositiveClickListener.onClick(positiveButton)
        }

        val negativeButton = bottomSheetView.findViewById<COUIButton>(R.id.reminder_button_negative)
        negativeButton.setText(ResourcesUtils.getString(negativeButtonTextRes))
        negativeButton.setOnClickListener {
            mNegativeClickListener.onClick(negativeButton)
        }

        val reminderMessage = bottomSheetView.findViewById<TextView>(R.id.reminder_message)
        reminderMessage.apply {
            setText(mMessage)
            // LinkMovementMethod lets taps reach clickable spans such as the one from
            // buildClickableText.
            movementMethod = LinkMovementMethod()
        }

        // Posting runs the check after layout, when the height is measured and setContentView has
        // run, so contentView can find the footer and scroll view.
        reminderMessage.post {
            // When the message is taller than the scroll view's maximum height, the footer is
            // shown. The bottom padding with clipToPadding false lets the content scroll up under
            // the footer area.
            if (reminderMessage.height > ResourcesUtils.getDimensionPixelSize(R.dimen.scroll_view_max_height)) {
                contentView.findViewById<View>(R.id.message_footer).visibility = View.VISIBLE
                val scrollView =
                    contentView.findViewById<COUIMaxHeightScrollView>(R.id.reminder_scrollview)
                scrollView.clipToPadding = false
                scrollView.setPadding(
                    0, 0, 0,
                    ResourcesUtils.getDimensionPixelSize(R.dimen.reminder_content_paddingBottom)
                )
            } else {
                // A short message hides the footer and removes the padding, so no empty space is
                // left below it.
                contentView.findViewById<View>(R.id.message_footer).visibility = View.GONE
                val scrollView =
                    contentView.findViewById<COUIMaxHeightScrollView>(R.id.reminder_scrollview)
                scrollView.clipToPadding = true
                scrollView.setPadding(0, 0, 0, 0)
            }
        }

        val reminderClickInfo = bottomSheetView.findViewById<TextView>(R.id.reminder_click_info)
        reminderClickInfo.apply {
            setText(mClickInfo)
            movementMethod = LinkMovementMethod()
        }

        setContentView(bottomSheetView)
        behavior.isDraggable = draggable
        setCanceledOnTouchOutside(canceledOnTouchOutside)
        setIsShowInMaxHeight(false)
        // Hides the drag handle while keeping it in the layout, so the sheet's spacing does not
        // change.
        dragableLinearLayout.dragView.visibility = View.INVISIBLE

        // The listener fires on every back release whatever the return value. When false is
        // returned, the dialog's own back handling still runs.
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                keyDownListener?.onDialogKeyDown(keyCode, event)
            }
            // The key event is consumed only on WelcomeActivity when its step is not 1
            context is WelcomeActivity && context.step != 1
        }
        return this
    }

    interface DialogOnKeyDownListener {
        fun onDialogKeyDown(keyCode: Int, event: KeyEvent)
    }

    interface OnInfoClickListener {
        fun onClick()
    }
}
