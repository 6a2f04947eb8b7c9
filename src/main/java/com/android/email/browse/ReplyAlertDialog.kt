/*
 * Builds the quick-reply dialog around a given input view. When AndroidVersion.isAtMost(Q) holds,
 * buildDialog wraps the view in a plain AlertDialog pinned to the bottom. Otherwise it uses this
 * bottom-sheet subclass, which records the view in replyContentView. On a touch beyond the window
 * plus the touch slop, it hides the keyboard and dismisses shortly after. Either dialog then goes
 * through configureWindow for full-width layout and cancel on outside touch.
 */
package com.android.email.browse

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import com.android.email.R
import com.android.email.compose.editor.MailEditor
import com.android.email.event.ShortMUSingleton
import com.android.email.utils.AndroidVersion
import com.android.email.utils.KeyboardUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import com.garberex.appcompat.panel.COUIBottomSheetDialog

/**
 * 快速回复界面
 */
class ReplyAlertDialog private constructor(context: Context, theme: Int) :
    COUIBottomSheetDialog(context, theme) {

    // Accessors go through ObjectConstructInjector
    var replyContentView: View? = null
        get() = ObjectConstructInjector.run { field }
        set(value) {
            ObjectConstructInjector.run { field = value }
        }

    override fun dismiss() {
        super.dismiss()
        // Cleared after dismissing, so a later handleTouchOutside finds no view and returns early.
        replyContentView = null
    }

    fun handleTouchOutside() {
        LogUtils.debug("ReplyAlertDialog", "ConversationViewFragment.in ReplyAlertDialog onTouchOutside")
        replyContentView ?: return

        KeyboardUtils.hideSoftInput(replyContentView)
        // The keyboard is hidden first; dismissal is posted 10 ms later on the view's message
        // queue rather than run inline.
        replyContentView!!.postDelayed({ dismiss() }, 10)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The shortcut handler sees every key first; a key it consumes never reaches the dialog's
        // default handling.
        if (ShortMUSingleton.getInstance().handleKeyEvent(event, window)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Outside touches are handled here, and the event is still passed to super afterwards.
        if (isTouchOutside(context, event)) {
            handleTouchOutside()
        }
        return super.onTouchEvent(event)
    }

    private fun isTouchOutside(context: Context, event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()
        // Compare the coordinates with the window size plus the window touch slop
        val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
        // Example with slop 16 and a 1080px-wide decor view: x=-10 and x=1090 count as inside,
        // while x=-20 and x=1100 count as outside. With no window or decor view, the touch counts
        // as outside.
        return window?.decorView?.let { decorView ->
            x < -slop || y < -slop ||
                    x > decorView.width + slop || y > decorView.height + slop
        } ?: true
    }

    companion object {

        @VisibleForTesting
        fun newInstance(context: Context): ReplyAlertDialog {
            // The constructor is private, so this is the only way to create the class. Both dialog
            // kinds use the quick-reply style.
            return ReplyAlertDialog(context, R.style.quick_eply_dialog)
        }

        @VisibleForTesting
        fun createBuilderDialog(context: Context, view: View): Dialog {
            // This path returns an AlertDialog and never sets replyContentView. Closing on an
            // outside touch relies on setCanceledOnTouchOutside from configureWindow.
            return AlertDialog.Builder(context, R.style.quick_eply_dialog)
                .setView(view).create().apply{
                    view.findViewById<View>(R.id.et_replyContent).requestFocus()
                    window?.run {
                        setBackgroundDrawableResource(R.drawable.shape_dialog_corners)
                        setGravity(Gravity.BOTTOM)
                        // Decor padding is zeroed so the content fills the bottom-gravity window.
                        decorView.setPadding(0, 0, 0, 0)
                    }
                }
        }

        @VisibleForTesting
        @SuppressLint("ClickableViewAccessibility")
        fun createLegacyDialog(context: Context, view: View): Dialog {
            return newInstance(context).apply {
                // Set before the content, so handleTouchOutside has a view to hide the keyboard
                // from.
                replyContentView = view
                setContentView(view)
                val editText = view.findViewById<MailEditor>(R.id.et_replyContent)
                editText.requestFocus()
                editText.setDisableSuperTouch(true)
                val contentBg = view.findViewById<View>(R.id.reply_dialog_content)
                contentBg.setBackgroundResource(R.drawable.shape_dialog_corners)
                // The animation style comes from the dialog library's resources, not this app's R.
                window?.setWindowAnimations(com.oplus.sauaar.R.style.Animation_COUI_Dialog)
                setCancelable(true)
                dragableLinearLayout.let {
                    it.dragView.visibility = View.GONE
                }
                setIsShowInMaxHeight(false)
            }
        }

        /**
         * 创建快速回复界面dialog
         *
         * @param view 快速回复输入界面的根View
         * @return 快速回复界面的Dialog
         */
        @JvmStatic
        @SuppressLint("ClickableViewAccessibility")
        fun buildDialog(context: Context, view: View): Dialog {
            // The dialog choice and configureWindow test the same version condition, so each
            // dialog kind gets its matching window settings.
            val dialog = if (AndroidVersion.isAtMost(Build.VERSION_CODES.Q)) {
                createBuilderDialog(context, view)
            } else {
                createLegacyDialog(context, view)
            }
            configureWindow(dialog)
            return dialog
        }

        @VisibleForTesting
        fun configureWindow(dialog: Dialog) {
            dialog.window?.run {
                val lp = attributes
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                if (AndroidVersion.isAtMost(Build.VERSION_CODES.Q)) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    // On this path the height is left as is, and the window may extend into
                    // display cutouts.
                    lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                }
                // Writing the params back is required; changes to the object returned by
                // attributes are not applied until it is set again.
                attributes = lp
            }
            dialog.setCanceledOnTouchOutside(true)
        }
    }
}
