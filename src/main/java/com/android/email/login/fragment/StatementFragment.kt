/*
 * Shows the policy statement step of the welcome flow. Its confirm button reports step 1 to
 * welcomeCallback when one is set. onCreateView inflates the layout, schedules a post-layout check
 * that hides the divider when the content fits, and applies ViewUtils indent and bottom-panel
 * adaptation. onUIConfigChanged repeats those two adjustments with the same inputs.
 */
package com.android.email.login.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.MarginLayoutParamsCompat
import com.android.email.R
import com.android.email.login.callback.IWelcomeCallback
import com.android.email.utils.ViewUtils
import com.android.email.utils.uiconfig.type.IUIConfig
import com.garberex.appcompat.button.COUIButton

class StatementFragment : BaseFragment() {

    private var welcomeCallback: IWelcomeCallback? = null
    private lateinit var btnConfirm: COUIButton
    private lateinit var scrollView: View

    private lateinit var bottomPanel : LinearLayout
    /**
     * Passed to adaptBottomPanel together with bottomGap; nothing in this class changes it from 0.
     */
    private var bottomInset = 0
    private val bottomGap : Int = 2

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val rootView =
            inflater.inflate(R.layout.welcome_fragment_statement, container, false)
        btnConfirm = rootView.findViewById(R.id.btn_confirm)
        btnConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Safe-call: with no callback attached, the click does nothing.
                welcomeCallback?.onPolicyStepChanged(1)
            }
        })
        scrollView = rootView.findViewById(R.id.scrollView)
        bottomPanel = rootView.findViewById(R.id.bottom_panel)
        val statusBarHolder = rootView.findViewById<View>(R.id.v_status_bar_holder)
        // Posted so the check runs after layout, once the scroll view's content height is known
        // and canScrollVertically is meaningful.
        rootView.post(object : Runnable{

            override fun run() {
                val divider = rootView.findViewById<View>(R.id.v_divider)
                // 内容无法滚动时隐藏分割线
                val drop = !scrollView.canScrollVertically(1) && !scrollView.canScrollVertically(-1)
                // INVISIBLE rather than GONE keeps the divider's space, so the bottom panel does
                // not shift when it is hidden.
                divider.visibility = if (drop) View.INVISIBLE else View.VISIBLE
            }

        })
        // The scroll view's current start margin is the base indent. If its layout params are not
        // margin params, 0 is used.
        ViewUtils.applyIndent(requireActivity(), scrollView, (scrollView.getLayoutParams() as? ViewGroup.MarginLayoutParams)?.let {
            MarginLayoutParamsCompat.getMarginStart(it) } ?: 0)

        ViewUtils.adaptBottomPanel(requireActivity(), bottomPanel, bottomInset, bottomGap)

        adjustWindowInsets()

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
    }

    /**
     * Relies on scrollView and bottomPanel having been set in onCreateView; if called earlier, the
     * lateinit access throws.
     */
    override fun onUIConfigChanged(configList: Collection<IUIConfig>) {
        super.onUIConfigChanged(configList)
        ViewUtils.applyIndent(requireActivity(), scrollView, (scrollView.getLayoutParams() as? ViewGroup.MarginLayoutParams)?.let {
            MarginLayoutParamsCompat.getMarginStart(it) } ?: 0)
        ViewUtils.adaptBottomPanel(requireActivity(), bottomPanel, bottomInset, bottomGap)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
