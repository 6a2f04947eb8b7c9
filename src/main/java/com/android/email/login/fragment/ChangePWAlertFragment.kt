/*
 * Shows a bottom-sheet dialog that asks for an account's password again and saves it to both of
 * its host auth records. onCreate reads the email address from the arguments, restores the typed
 * password and the visibility flag, and shows the dialog; the login callbacks and one help-page
 * result show it again if it is not already open. OK writes the login and password into the
 * incoming and outgoing HostAuth, saves each on the thread pool and asks the view model to check
 * the login. Any other dismissal finishes the host activity, which dismissedByPositive tracks.
 */
package com.android.email.login.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.provider.Utilities
import com.android.email.threadpool.ThreadPool
import com.android.email.utils.KeyboardUtils
import com.android.email.utils.LogUtils
import com.android.email.widget.EmailAlertDialogBuilder
import com.android.emailcommon.provider.HostAuth
import com.garberex.appcompat.edittext.COUIEditText

/**
 * Change password alert dialog.
 */
class ChangePWAlertFragment : BaseLoginFragment() {

    companion object {

        private const val PARAM_EMAIL_ADDRESS: String = "param_email_address"
        private const val FLAG_PASSWORD: String = "flag_password"
        private const val FLAG_PASSWORD_SHOW: String = "flag_password_show"

        /**
         * The address goes into the arguments so it survives recreation; a null address is stored
         * and read back as null in onCreate.
         */
        fun newInstance(emailAddress: String?): ChangePWAlertFragment {
            val args = Bundle()
            val fragment = ChangePWAlertFragment()
            args.putString(PARAM_EMAIL_ADDRESS, emailAddress)
            fragment.arguments = args
            return fragment
        }
    }

    private var dialog: AlertDialog? = null
    // Set when OK closes the dialog, so the dismissal does not finish the activity.
    private var dismissedByPositive = false
    private var passwordEdit: COUIEditText? = null
    private var seePwdCheckBox: CheckBox? = null
    private var emailAddress: String? = null
    private var password: String? = null
    private var showPassword: Boolean = false

    @SuppressLint("InflateParams")
    private fun showDialog() {
        // Keeps a second dialog from stacking when several callbacks ask to show it; a dismissed
        // or missing dialog is replaced by a new one.
        if (dialog?.isShowing == true) {
            LogUtils.debug(TAG, "Dialog has showing.")
        } else {
            dialog = createDialog()
        }
    }

    private fun onShowPasswordChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        showPassword = isChecked
        // HideReturnsTransformationMethod shows the text in plain form,
        // PasswordTransformationMethod masks it.
        passwordEdit?.transformationMethod = if (isChecked) {
            HideReturnsTransformationMethod.getInstance()
        } else {
            PasswordTransformationMethod.getInstance()
        }
    }

    private fun onDialogDismissed(dialog: DialogInterface) {
        // The flag absorbs exactly the one dismissal caused by OK and resets itself, so a later
        // dismissal finishes the activity again.
        if (dismissedByPositive) {
            dismissedByPositive = false
        } else {
            activity?.finish()
        }
    }

    private fun onPositiveClicked(dialog: DialogInterface, which: Int) {
        // Set before updatePassword, because the dialog dismisses itself once this click handler
        // returns.
        dismissedByPositive = true
        updatePassword()
    }

    private fun onNegativeClicked(dialog: DialogInterface, which: Int) {
        activity?.finish()
        dialog.dismiss()
    }

    private fun updatePassword() {
        KeyboardUtils.hideSoftInput(passwordEdit)
        password = passwordEdit?.text.toString()
        // Login and password are set on the in-memory records before their save jobs are
        // submitted; a missing record is skipped.
        val recvAuth = getCurrentAccount().mHostAuthRecv
        recvAuth?.mLogin = emailAddress
        recvAuth?.mPassword = password
        recvAuth?.let {
            // Each record is saved on the shared ThreadPool under the same job name.
            ThreadPool.getInstance().submit(
                { jobContext: ThreadPool.JobContext -> updateRecvAuthPassword(it, jobContext) },
                "ChangePWAlertFragment_updatePW", true)
        }
        val sendAuth = getCurrentAccount().mHostAuthSend
        sendAuth?.mLogin = emailAddress
        sendAuth?.mPassword = password
        sendAuth?.let {
            ThreadPool.getInstance().submit(
                { jobContext: ThreadPool.JobContext -> updateSendAuthPassword(it, jobContext) },
                "ChangePWAlertFragment_updatePW", true)
        }
        // Runs right after the jobs are submitted, without waiting for either save to finish.
        loginViewModel.checkLogin(getCurrentAccount(), true, null)
    }

    private fun updateRecvAuthPassword(auth: HostAuth, jobContext: ThreadPool.JobContext?) {
        auth.update(EmailApplication.getApplication(), auth.toContentValues())
    }

    private fun updateSendAuthPassword(auth: HostAuth, jobContext: ThreadPool.JobContext?) {
        auth.update(EmailApplication.getApplication(), auth.toContentValues())
    }

    private fun createDialog(): AlertDialog {
        val context = requireContext()
        val builder = EmailAlertDialogBuilder(context,
            R.style.BottomSheetDialog_SingleEditWithPassword)
        builder.setTitle(R.string.account_failure)
        builder.setMessage(emailAddress)
        builder.setPositiveButton(R.string.ok) { di, which -> onPositiveClicked(di, which) }
        builder.setNegativeButton(R.string.cancel) { di, which -> onNegativeClicked(di, which) }
        // show() must come before findViewById and getButton, since the dialog's views and buttons
        // exist only once it is shown.
        val dialog = builder.show()
        val emailAddressView = dialog.findViewById<TextView>(R.id.tv_des)
        emailAddressView?.text = emailAddress
        passwordEdit = dialog.findViewById(R.id.et_password)
        val positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveBtn.setTextColor(
            ContextCompat.getColorStateList(requireContext(),
            com.oplus.sauaar.R.color.coui_dialog_button_text_color_center))

        val negBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negBtn?.setTextColor(
            ContextCompat.getColorStateList(requireContext(),
            com.oplus.sauaar.R.color.coui_dialog_button_text_color_center))

        // Restores any password saved across recreation before the watcher is added, then focuses
        // the field and keeps the keyboard visible.
        passwordEdit?.let {
            it.setText(password)
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // OK follows the field on every edit: disabled while empty, enabled once it
                    // holds text.
                    setButtonEnabled(positiveBtn, editable?.toString())
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            it.requestFocus()
            KeyboardUtils.showSoftInput(it)
            dialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
        }
        // Sets the first OK state, since the watcher fires only on later edits; a restored
        // non-empty password enables OK at once.
        setButtonEnabled(positiveBtn, password)
        seePwdCheckBox = dialog.findViewById(R.id.cb_login_see_pwd)
        seePwdCheckBox?.setOnCheckedChangeListener { buttonView, isChecked -> onShowPasswordChecked(buttonView, isChecked) }
        // The listener is attached before isChecked is set, so a restored true flag also switches
        // the field to plain text.
        seePwdCheckBox?.isChecked = showPassword
        dialog.setOnDismissListener { di -> onDialogDismissed(di) }
        // A stray tap outside cannot dismiss the dialog and, through the dismiss listener, finish
        // the activity.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    private fun setButtonEnabled(btn: Button?, password: String?) {
        // Both null and empty text disable the button.
        val enabled = password != null && password.isNotEmpty()
        btn?.isEnabled = enabled
    }

    /**
     * Each of these login callbacks shows the dialog again, or only logs if it is still open.
     */
    override fun onLoginSuccess() {
        showDialog()
    }

    override fun onLoginFailedCancel() {
        showDialog()
    }

    override fun onReAddCancelled() {
        showDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this result code reopens the dialog; any other result leaves it closed.
        if (resultCode == 2001) {
            LogUtils.debug(TAG, "Re show dialog back from help page.")
            showDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        emailAddress = arguments?.getString(PARAM_EMAIL_ADDRESS)
        // The incoming record gets the address as its login and its password cleared before any
        // input is taken.
        getCurrentAccount().mHostAuthRecv?.let {
            it.mLogin = emailAddress
            it.mPassword = ""
        }
        // savedInstanceState is null on a fresh start, so password stays null and setText(null)
        // leaves the field empty.
        savedInstanceState?.let {
            password = it.getString(FLAG_PASSWORD)
            showPassword = it.getBoolean(FLAG_PASSWORD_SHOW)
        }
        showDialog()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read from the live widgets, because the fields change only on OK or a toggle; if the
        // dialog was never built, false is saved for the flag.
        password = passwordEdit?.text?.toString()
        showPassword = seePwdCheckBox?.isChecked ?: false
        outState.putString(FLAG_PASSWORD, password)
        outState.putBoolean(FLAG_PASSWORD_SHOW, showPassword)
    }

    override fun onDestroy() {
        // The listener is removed first, so closing the window here does not finish the activity.
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        // Dropped so showDialog would build a new dialog rather than reuse this dismissed one.
        dialog = null
        super.onDestroy()
    }
}
