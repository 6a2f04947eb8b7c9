/*
 * A singleton that keeps at most one copy popup in popupWindow. showPopupAt builds the popup
 * through showCopyPopup only when none is stored, and then positions it. The popup's copy item
 * writes the text to the clipboard and hides the popup. dismissPopup closes the popup and forgets
 * it.
 */
package com.android.email.ui.settings

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.VisibleForTesting
import androidx.core.content.res.ResourcesCompat
import com.android.email.R
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.android.email.view.SelectableFixedTextView
import com.garberex.appcompat.poplist.COUIPopupWindow

object AboutICPCopyHelper {

    /**
     * The popup is shared by all callers. After a copy it is only hidden, so the next long press
     * shows the same window again until dismissPopup clears it.
     */
    private var popupWindow: COUIPopupWindow? = null

    @JvmStatic
    @VisibleForTesting
    fun showCopyPopup(context: Context, icpTextView: SelectableFixedTextView, drawableRect: Rect) {
        val popupWindow = COUIPopupWindow(context)
        popupWindow.contentView = LayoutInflater.from(context).inflate(R.layout.copy_popup, null, false)
        val drawable = ResourcesCompat.getDrawable(
            ResourcesUtils.getResources2(),
            R.drawable.coui_popup_window_bg, null
        )
        drawable?.let {
            // Keep the background padding for positioning the popup later
            it.getPadding(drawableRect)
            popupWindow.setBackgroundDrawable(it)
        }
        val copyMenuView = popupWindow.contentView.findViewById<TextView>(R.id.menu)
        copyMenuView.text = ResourcesUtils.getString(R.string.contextmenu_copy)
        copyMenuView.setOnClickListener {
            onCopyClick(icpTextView, context, popupWindow, it)
        }
        // A touch outside the popup closes it without copying.
        popupWindow.setDismissTouchOutside(true)
        this.popupWindow = popupWindow
    }

    private fun onCopyClick(icpTextView: SelectableFixedTextView, context: Context, popupWindow: COUIPopupWindow, v: View) {
        copyToClipboard(context, icpTextView.text.toString())
        // The window is hidden but stays stored, so showPopupAt reuses it.
        popupWindow.dismiss()
    }

    @JvmStatic
    fun dismissPopup() {
        popupWindow?.dismiss()
        popupWindow = null
    }

    @JvmStatic
    @SuppressLint("ClipboardManagerDetector")
    @VisibleForTesting
    fun copyToClipboard(context: Context, icpText: CharSequence) {
        // Any failure from the clipboard service or the toast is logged and swallowed, so a copy
        // never crashes the screen.
        try {
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(null, icpText)
            clipboardManager.setPrimaryClip(clip)
            // The application context is used for the toast, so the toast does not depend on the
            // popup's context.
            Toast.makeText(context.applicationContext, ResourcesUtils.getString(R.string.copied), Toast.LENGTH_SHORT).show()
        } catch (e: Throwable) {
            LogUtils.error("AboutICPCopyHelper", "setTextToClipboard fail : ", e)
        }
    }

    @JvmStatic
    @VisibleForTesting
    fun showPopupAt(context: Context, icpTextView: SelectableFixedTextView, drawableRect: Rect) {
        // The popup is built only once. A later call leaves drawableRect as it is and uses the
        // padding saved the first time.
        if (popupWindow == null) {
            showCopyPopup(context, icpTextView, drawableRect)
        }
        positionPopup(drawableRect, icpTextView)
    }

    // Shows the popup centered above the view, mirrored for right-to-left layouts
    @JvmStatic
    @VisibleForTesting
    fun positionPopup(drawableRect: Rect, view: View) {
        // Example: with padding left 10 and right 10, a copy window 200 wide and a view 300 wide,
        // offsetX = (10+10+200-300)/2 = -40. With view height 60, title 30, margin 8 and padding
        // top 10, verticalOffset is 108.
        val offsetX = (drawableRect.left + drawableRect.right + ResourcesUtils.getResources2().getDimensionPixelOffset(com.support.component.R.dimen.coui_component_copy_window_width) - view.measuredWidth) / 2
        val verticalOffset = view.measuredHeight + ResourcesUtils.getResources2().getDimensionPixelOffset(R.dimen.coui_component_copy_window_title_height) + ResourcesUtils.getResources2().getDimensionPixelOffset(R.dimen.coui_component_copy_window_ver_margin) + drawableRect.top
        val isRtl = ViewUtils.isLocaleRtl()
        // From the example, the x shift is 40 in left-to-right and -300+40 = -260 in
        // right-to-left. The negative y then lifts the popup 108 pixels above the view's bottom
        // edge.
        val horizontalOffsetForRtl = if (isRtl) -view.measuredWidth - offsetX else -offsetX
        popupWindow?.showAsDropDown(view,
            horizontalOffsetForRtl,
            -verticalOffset
        )
    }

    @SuppressLint("all")
    @VisibleForTesting
    fun openBeianWebsite(context: Context) {
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://beian.miit.gov.cn")
            try {
                // If no app can handle the view intent, startActivity throws. The error is logged
                // and the tap does nothing.
                context.startActivity(this)
            } catch (e: Throwable) {
                LogUtils.error("AboutICPCopyHelper", "openWebAddress fail : ", e)
            }
        }
    }
}
