/*
 * A settings screen for a signature's security switch, bound to the activity-scoped
 * SignatureViewModel, so it shares the editable signature with the activity's other fragments.
 * onCreateView inflates the binding, sets up the toolbar and status-bar placeholder, restores a
 * saved signature into the view model and wires the listeners. _binding is stored only at the end
 * of onCreateView, and onDestroyView tears down the web view before clearing it. Back presses go
 * through handleBackPressed, which offers an abandon dialog while the view model reports changes.
 */
package com.android.email.signature

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.android.email.R
import com.android.email.base.BaseFragment
import com.android.email.databinding.InformationSecurityFragmentBinding
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.oplusui.utils.NavigationBarUtil.applyFragmentNavigationBarFit
import com.android.email.utils.ViewUtils
import com.android.email.utils.launchMailOrFinish
import com.android.email.utils.dcs.DcsUtils
import com.garberex.appcompat.cardlist.COUICardListHelper
import com.garberex.responsiveui.config.UIConfig
import com.google.android.material.appbar.AppBarLayout

class InformationSecurityFragment : BaseFragment() {
    private var _binding: InformationSecurityFragmentBinding? = null
    /**
     * Valid only from the end of onCreateView until onDestroyView; reading it outside that window
     * throws NullPointerException.
     */
    private val binding get() = _binding!!
    private val viewModel by activityViewModels<SignatureViewModel>()
    private var dialog: AlertDialog? = null
    private var appBarLayout: AppBarLayout? = null
    /**
     * Only records the new checked state as a tracking event; nothing here writes the view model.
     */
    private fun onSafetyChecked(button: CompoundButton, checked: Boolean) {
        DcsUtils.trackBooleanEvent("Signature", "signature_safty", checked)
    }

    /**
     * Lets a click on the row act like a tap on the switch; changing isChecked also fires whatever
     * change listener the switch carries.
     */
    private fun InformationSecurityFragmentBinding.toggleSwitch(@Suppress("UNUSED_PARAMETER") v: View) {
        encryptSwitch.isChecked = !encryptSwitch.isChecked
    }

    private fun showEditDialog() {
        // Keeping the dialog reference lets handleBackPressed tell whether it is already showing.
        // If the activity is not a SignatureMainActivity, dialog becomes null. The callback logs
        // the cancel and leaves through launchMailOrFinish.
        dialog = (activity as? SignatureMainActivity)
                ?.showAbandonDialog { _, _ ->
                    DcsUtils.trackEvent("Signature", "signature_edit_dialog_cancel", null)
                    activity?.let(::launchMailOrFinish) }
    }

    fun handleBackPressed(): Boolean {
        // Returns hasChanges() unchanged, so true means the press was consumed. With changes, the
        // first press shows the dialog and a press while it is showing dismisses it. Without
        // changes nothing is shown, and false leaves the back press to the caller.
        return viewModel.hasChanges().apply {
            if (this && dialog?.isShowing != true) {
                showEditDialog()
            } else if (this) {
                dialog?.dismiss()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyFragmentNavigationBarFit(true, false, false, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: InformationSecurityFragmentBinding =
            DataBindingUtil.inflate(inflater, R.layout.information_security_fragment, container, false)
        binding.toolbarBinding.toolbar.setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow)
        appBarLayout = binding.toolbarBinding.appBarLayout
        statusBarHelper.apply {
            placeholderView = StatusBarUtil.createStatusBarView(this@InformationSecurityFragment.context)
            appBarLayout = this@InformationSecurityFragment.appBarLayout
            refreshPlaceholder()
        }
        (activity as AppCompatActivity).setSupportActionBar(binding.toolbarBinding.toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        // Restores the edited signature after recreation so the edits are not lost; the title is
        // set only on this restore path.
        val signature = savedInstanceState?.getParcelable<Signature?>("signature")
        if (signature != null) {
            activity?.setTitle(R.string.signature_safety)
            viewModel.getEditableSignature().value = signature
        }
        binding.checkedChangeListener = CompoundButton.OnCheckedChangeListener(this::onSafetyChecked)
        binding.clickListener = View.OnClickListener { binding.toggleSwitch(it) }
        setHasOptionsMenu(true)
        COUICardListHelper.setItemCardBackground(binding.cardLayout, 4);
        ViewUtils.applyIndent(activity, binding.scrollView)
        registerUIConfigListener()
        // Assigned last, so the binding getter is used only once the view is fully set up; until
        // then the local val shadows it.
        _binding = binding
        return this.binding.root
    }

    override fun onDestroyView() {
        // The web view is removed from its parent before destroy(), and all of this runs before
        // _binding is cleared because binding is read here.
        binding.webView.parent?.let { (it as? ViewGroup)?.removeView(binding.webView) }
        binding.webView.stopLoading()
        binding.webView.settings.javaScriptEnabled = false
        binding.webView.clearHistory()
        binding.webView.clearCache(true)
        binding.webView.removeAllViewsInLayout()
        binding.webView.removeAllViews()
        binding.webView.destroy()
        super.onDestroyView()
        unregisterUIConfigListener()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            findNavController().navigateUp()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        applyFragmentNavigationBarFit(true, false, false, true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("signature", viewModel.getEditableSignature().value)
    }

    /**
     * Re-applies the scroll view's indent for the new configuration and flushes pending bindings
     * so the bound values update at once.
     */
    override fun onUIConfigChanged(uiConfig: UIConfig, changes: Int) {
        super.onUIConfigChanged(uiConfig, changes)
        binding.apply {
            ViewUtils.applyConfigIndentParams(uiConfig, changes, scrollView)
            executePendingBindings()
        }
    }
}
