/*
 * Hosts the signature editor. start and startWithOptions put the account id, the account address
 * and an optional signature into intent extras, launch this activity and play the entry animation.
 * onCreate reads those extras back and passes them through a factory into a SignatureViewModel
 * owned by this activity. After that, it installs the navigation graph. When the activity closes,
 * the keyboard is hidden first, and the current detail or information security fragment gets the
 * chance to stop the close. finish plays the matching exit animation.
 */
package com.android.email.signature

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController

import com.android.email.R
import com.android.email.activity.SelfSplitScreenActivity
import com.android.email.oplusui.utils.NavigationBarUtil
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.providers.Account
import com.android.email.utils.KeyboardUtils
import com.android.email.utils.dcs.DcsUtils
import com.android.email.widget.EmailAlertDialogBuilder

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import com.android.email.utils.startFlexibleActivity

/**
 * Signature main entry
 */
class SignatureMainActivity : SelfSplitScreenActivity() {

    companion object {

        /**
         * Launch signature editor.
         */
        @SuppressLint("getLastPathSegmentRisk")
        @JvmOverloads
        @JvmStatic
        fun start(context: Context, account: Account, signature: Signature?) {
            // Always takes the default isInterTask = true path, so the launch goes through
            // startFlexibleActivity.
            startWithOptions(context, account, signature)
        }

        /**
         * Launch signature editor with options.
         */
        @SuppressLint("getLastPathSegmentRisk")
        @JvmOverloads
        @JvmStatic
        fun startWithOptions(context: Context,
                             account: Account,
                             signature: Signature?,
                             isInterTask: Boolean = true) {
            DcsUtils.trackEvent("Signature", "signature_to_edit", null)
            val intent = Intent(context, SignatureMainActivity::class.java)
            // The id is the last path segment of the account uri. A segment that is not a number
            // makes toLong throw, and a uri with no path segments gives null.
            val accountId = account.uri.lastPathSegment?.toLong()
            val accountAddress = account.getEmailAddress()
            intent.putExtra("account_id", accountId)
            intent.putExtra("account_address", accountAddress)
            intent.putExtra("signature", signature)
            if (isInterTask) {
                startFlexibleActivity(context, intent)
            } else {
                context.startActivity(intent)
            }
            (context as Activity).overridePendingTransition(R.anim.compose_floating_button_in_animation,
                    R.anim.compose_floating_button_no_animation)
        }
    }

    /**
     * Show a dialog to inform user that unsaved signature will be discarded.
     */
    fun showAbandonDialog(closeClick: DialogInterface.OnClickListener): AlertDialog {
        // The neutral button runs closeClick. The negative button only dismisses the dialog, so
        // editing goes on. The dialog is shown before it is returned, so the caller can keep it
        // and dismiss it later.
        return EmailAlertDialogBuilder(this, com.oplus.sauaar.R.style.COUIAlertDialog_Bottom).let { builder ->
            builder.setTitle(R.string.confirm_modify_not_save_if_abandon)
            builder.setNeutralButton(R.string.scrap_edit, closeClick)
            builder.setNegativeButton(R.string.proceed_edit, null)
            builder.show()
        }
    }

    override fun closeFlexibleActivityIfNeed() {
        val navFragment = supportFragmentManager.findFragmentById(R.id.nav_host)
        val fragment = navFragment?.childFragmentManager?.primaryNavigationFragment
        // hide soft input
        KeyboardUtils.hideSoftInput(window.decorView)
        if (fragment is SignatureDetailFragment) {
            // A true result means the fragment consumed the close, and the activity stays open.
            if (fragment.handleBackPressed()) {
                return
            }
        }
        if (fragment is InformationSecurityFragment) {
            if (fragment.handleBackPressed()) {
                return
            }
        }
        super.closeFlexibleActivityIfNeed()
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so that this pair of animations replaces the default exit
        // transition.
        overridePendingTransition(R.anim.compose_floating_button_no_animation,
                R.anim.compose_floating_button_out_animation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)

        StatusBarUtil.setTransparentStatusBar(this@SignatureMainActivity)

        // This is null when the intent carries no extras. If extras exist but the key is missing,
        // getLong returns 0.
        val accountId = this.intent.extras?.getLong("account_id")
        val accountAddress = this.intent.extras?.getString("account_address").orEmpty()
        val signature = this.intent.extras?.getParcelable<Signature>("signature")

        // deliver params to signature view model
        val factory = ViewModelFactoryUtils.createViewModelFactory(application, accountId, accountAddress, signature)
        // The result is discarded. The call creates the activity-scoped model now, holding these
        // parameters, so later lookups with this activity as owner get the same instance.
        ViewModelProvider(this, factory).get(SignatureViewModel::class.java)

        val navHostFramgent = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        // The graph is set only after the view model exists.
        navHostFramgent.findNavController().setGraph(R.navigation.nav_signature)
    }

    override fun updateNavigationBarColor() {
        with(NavigationBarUtil) { applyNavigationBarFit(true) }
    }
}
