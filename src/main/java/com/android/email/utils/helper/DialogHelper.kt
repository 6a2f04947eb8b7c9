/*
 * Builds, shows and repositions the app's alert dialogs. showDialog and showDialogWithStyle both
 * lead to showDialogWithStyleAndNegativeButton. That method gets an EmailAlertDialogBuilder from
 * createAlertDialogBuilder, lets an IDialogBuilderCallback configure it, adds a negative button
 * and shows the dialog. createDialog is the resource-driven path behind the network and Google
 * service prompts, and it refuses to build for a missing or finishing activity. The progress
 * builders inflate their own layouts, and the gravity helpers act only on a dialog that is already
 * showing.
 */
package com.android.email.utils.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.android.email.R
import com.android.email.utils.LogUtils
import com.android.email.utils.ScreenUtils
import com.android.email.widget.EmailAlertDialogBuilder
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.anim.EffectiveAnimationView
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object DialogHelper {
    private const val TAG = "DialogHelper"

    @JvmStatic
    @SuppressLint("WrongViewCast")
    fun bindProgressAnimation(dialog: AlertDialog?) {
        // A null dialog, window or decor view makes this a no-op. Each call registers another
        // attach listener on the same view tree.
        dialog?.window?.decorView?.let { root ->
            val progress = root.findViewById<EffectiveAnimationView>(R.id.progress)
            // Plays the animation when the window attaches and pauses it when it detaches, so the animation view
            // follows the dialog window's lifetime.
            root.viewTreeObserver?.addOnWindowAttachListener(object :
                ViewTreeObserver.OnWindowAttachListener {
                override fun onWindowAttached() {
                    progress?.playAnimation()
                }

                override fun onWindowDetached() {
                    progress?.pauseAnimation()
                }
            })
        }
    }

    @JvmStatic
    fun dismissDialog(dialog: Dialog?) {
        // A null or already hidden dialog is left alone, so this can be called whatever state the
        // dialog is in.
        if (dialog?.isShowing == true) {
            dialog.dismiss()
        }
    }

    /**
     * The default style here is the centered one, while showDialogWithStyleAndNegativeButton
     * defaults to the bottom style.
     */
    @JvmStatic
    fun createAlertDialogBuilder(
        context: Context,
        style: Int = com.oplus.sauaar.R.style.COUIAlertDialog_Center
    ): COUIAlertDialogBuilder = EmailAlertDialogBuilder(context, style)

    @JvmStatic
    fun createEmailDialogBuilder(context: Context) = EmailAlertDialogBuilder(context)

    @JvmStatic
    fun showDialog(
        context: Context, callback: IDialogBuilderCallback?
    ): AlertDialog = showDialogWithStyleAndNegativeButton(context, callback)

    @JvmStatic
    fun showDialogWithStyle(
        context: Context, callback: IDialogBuilderCallback?, style: Int
    ): AlertDialog = showDialogWithStyleAndNegativeButton(context, callback, style)

    @JvmStatic
    @JvmOverloads
    fun showDialogWithStyleAndNegativeButton(
        context: Context, callback: IDialogBuilderCallback? = null,
        style: Int = com.oplus.sauaar.R.style.COUIAlertDialog_Bottom,
        negativeButtonRes: Int = R.string.cancel_action
    ): AlertDialog {
        // The callback configures the builder first, and the negative button below is applied
        // after whatever the callback set.
        return createAlertDialogBuilder(context, style).apply {
            callback?.configure(this)
            // Passing -1 as negativeButtonRes omits the negative button. For example,
            // showDialog(context, cb) uses the bottom style and adds a cancel_action button with
            // no listener.
            if (negativeButtonRes != -1) {
                setNegativeButton(negativeButtonRes, null)
            }
        }.show()
    }

    private fun openWifiSettings(
        activity: Activity?, di: DialogInterface, i: Int
    ) {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        activity?.startActivity(intent)
    }

    @JvmStatic
    fun setDialogGravityBottom(dialog: Dialog?) {
        setDialogGravity(dialog, Gravity.BOTTOM)
    }

    @JvmStatic
    @JvmOverloads
    fun setDialogGravity(dialog: Dialog?, gravity: Int = Gravity.BOTTOM) {
        // Gravity is applied only while the dialog is showing and has a window, so calling this
        // before show() has no effect.
        if (dialog?.isShowing == true) {
            val window = dialog.window
            if (window != null) {
                // Large screens always get CENTER, whatever gravity was passed. For example, a
                // BOTTOM request on a phone stays BOTTOM, but on a large screen it becomes CENTER.
                val targetGravity = if (ScreenUtils.isLargeScreen(dialog.context)) {
                    Gravity.CENTER
                } else {
                    gravity
                }
                // setGravity is called only when the gravity actually changes.
                if (targetGravity != window.attributes.gravity) {
                    window.setGravity(targetGravity)
                }
            }
        }
    }

    fun createDialog(
        activity: Activity?, @StringRes titleRes: Int? = null,
        @StringRes messageRes: Int? = null, @StringRes negativeRes: Int? = null,
        @StringRes positiveRes: Int? = null,
        listener: DialogInterface.OnClickListener? = null
    ): AlertDialog? {

        // Callers receive null here, so the network and Google service helpers silently show
        // nothing for a missing or finishing activity.
        if (activity == null || activity.isFinishing) {
            LogUtils.debug(TAG, "Abandon create dialog via activity is null or finishing.")
            return null
        }

        return createEmailDialogBuilder(activity).apply {
            // Each text or button is added only when its resource is given. The listener goes to
            // the positive button alone; the negative button gets none.
            titleRes?.let { setTitle(it) }
            messageRes?.let { setMessage(it) }
            negativeRes?.let { setNegativeButton(it, null) }
            positiveRes?.let { setPositiveButton(it, listener) }

            // Back presses and outside touches do not close this dialog; only its buttons do.
            setCancelable(false)
        }.show()
    }

    fun showNetworkUnavailableDialog(activity: Activity?): AlertDialog? {

        // The positive button opens the system Wi-Fi settings through the same activity that hosts
        // the dialog.
        return createDialog(
            activity, R.string.network_not_available, null,
            R.string.cancel, R.string.set_network
        ) { dialog, which ->
            openWifiSettings(activity, dialog, which)
        }
    }

    fun createProgressDialogWithCancel(
        context: Context, messageRes: Int,
        cancelAction: View.OnClickListener
    ): COUIAlertDialogBuilder =
        View.inflate(context, R.layout.custom_progress_dialog_rotating_cancel, null).let {
            val tvMessage = it.findViewById<TextView>(R.id.title_message)
            tvMessage.setText(messageRes)
            val tvCancel = it.findViewById<TextView>(R.id.tv_cancel)
            tvCancel.setOnClickListener(cancelAction)
            // create() is called while configuring and its dialog is not kept; the caller receives
            // the configured builder, which is not cancelable.
            COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Rotating_AutoPlay).apply {
                setView(it)
                setCancelable(false)
                create()
            }
        }

    fun createProgressDialog(context: Context, messageRes: Int): COUIAlertDialogBuilder =
        View.inflate(context, R.layout.custom_progress_dialog_rotating, null).let {
            val tvMessage = it.findViewById<TextView>(R.id.title_message)
            tvMessage.setText(messageRes)
            COUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Rotating_AutoPlay).apply {
                setView(it)
                setCancelable(false)
                create()
            }
        }

    fun showOpenGoogleServiceDialog(
        activity: Activity?, positiveAction: DialogInterface.OnClickListener
    ) {
        // The returned dialog is discarded. positiveAction runs only on the "open" button.
        createDialog(
            activity, R.string.login_need_open_google_service, null,
            R.string.cancel, R.string.open, positiveAction
        )
    }

    fun showUpdateGoogleServiceDialog(activity: Activity?) {
        // Offers only a dismissing negative button, with no positive action.
        createDialog(
            activity, R.string.login_need_update_google_service, null,
            R.string.duplicate_account_cancel, null, null
        )
    }
}
