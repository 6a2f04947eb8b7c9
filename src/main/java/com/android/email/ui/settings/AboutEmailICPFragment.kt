/*
 * Shows the ICP text screen. A tap on the text opens the website through AboutICPCopyHelper, and a
 * long press shows the helper's copy popup above the text. The popup is dismissed and released
 * when the fragment is destroyed.
 */
package com.android.email.ui.settings

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import com.android.email.R
import com.android.email.view.SelectableFixedTextView
import com.garberex.appcompat.textutil.COUIChangeTextUtil

class AboutEmailICPFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_about_email, container, false)
        setupIcpText(view)
        return view
    }

    private fun onIcpClick(view: View) {
        AboutICPCopyHelper.openBeianWebsite(requireActivity())
    }

    private fun onIcpLongClick(icpTextView: SelectableFixedTextView, drawableRect: Rect, view: View): Boolean {
        AboutICPCopyHelper.showPopupAt(requireActivity(), icpTextView, drawableRect)
        // Returning true consumes the long press, so the click listener does not also fire and
        // open the website.
        return true
    }

    @VisibleForTesting
    fun setupIcpText(rootView: View) {
        val icpTextView = rootView.findViewById<View>(R.id.icp_tv_content) as SelectableFixedTextView
        COUIChangeTextUtil.adaptFontSize(icpTextView, 3)
        icpTextView.setOnClickListener {
            onIcpClick(it)
        }
        // One Rect is shared by every long press on this view. The helper fills it with the
        // background padding when it first builds the popup, and it reads those values again each
        // time it positions the popup.
        val drawableRect = Rect()
        icpTextView.setOnLongClickListener {
            onIcpLongClick(icpTextView, drawableRect, it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // dismissPopup also clears the helper's stored popup, so the next fragment builds a new
        // one with its own context.
        AboutICPCopyHelper.dismissPopup()
    }
}
