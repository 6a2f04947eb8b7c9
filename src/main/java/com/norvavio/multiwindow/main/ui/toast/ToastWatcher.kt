/*
 * Connects a top toast view to the toast view model. Each toast entity the view model posts is
 * turned into a localized description and shown, and a null entity hides the view. The view's
 * close and description clicks are passed back to the view model. Code 208 builds a sync lookback
 * message from the entity or, failing that, the current account; every other action code maps to a
 * fixed string resource.
 */
package com.norvavio.multiwindow.main.ui.toast

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.android.email.R
import com.velberia.email.EmailApplication
import com.velberia.log.utils.LogUtils
import com.velberia.mail.ui.cascadeanim.TopToastView
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner
import com.norvavio.multiwindow.main.ui.watcher.OwnerWatcher
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel
import com.norvavio.multiwindow.utils.ViewModelUtils

class ToastWatcher(mOwner: LifecycleStoreOwner) : OwnerWatcher<TopToastView?>(mOwner) {

    /**
     * Both view models are fetched once, at construction, from the same owner that later receives
     * the click callbacks.
     */
    private var toastViewMode: ToastViewMode = ViewModelUtils.getViewModel(mOwner, ToastViewMode::class.java, true)
    private val appViewMode: ApplicationViewModel = ViewModelUtils.getViewModel(mOwner, ApplicationViewModel::class.java, true)

    override fun watch(topToastView: TopToastView?) {
        // The observer is tied to the owner's view lifecycle, so LiveData stops delivering once
        // that view is destroyed.
        toastViewMode.getToastToShow().observe(mOwner.getViewLifecycleOwner(), object : Observer<ToastEntity> {
            override fun onChanged(entity: ToastEntity?) {
                // Resources are read through the application context, not the toast view's
                // context.
                val context: Context = EmailApplication.getInstance().applicationContext
                val des = if (entity != null) {
                    getDescriptionForCode(context, entity)
                } else {
                    null
                }
                if (entity != null) {
                    topToastView?.setDescription(des)
                    topToastView?.show2()
                    topToastView?.setCloseVisible(entity.showClose)
                } else {
                    // A null entity hides the toast, and no description is computed for it.
                    topToastView?.hide2()
                }
                LogUtils.d("toast_bar", "toast changed " + entity + " des " + des)
            }

        })
        topToastView?.setOnCloseClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                toastViewMode.onCloseClicked(mOwner)
            }
        })
        topToastView?.setOnDescriptionClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                toastViewMode.onDescriptionClicked(mOwner)
            }
        })

    }

    private fun getDescriptionForCode(context: Context, entity: ToastEntity): String? {
        // 208: the sync lookback was changed
        if (entity.actionCode == 208) {
            var protocol = entity.protocol
            var lookback: Int = entity.lookback
            val account = appViewMode.getAccount().getValue()

            if (account != null) {
                // -100 marks a lookback that is not set; fall back to the account's values
                if (TextUtils.isEmpty(protocol) || lookback == -100) {
                    protocol = account.protocol
                    lookback = account.syncLookback
                }
                // With no protocol even after the fallback, there is no description, though the
                // caller still shows the toast.
                if (protocol.isNullOrEmpty()) {
                    return null
                }
                // The match is case-insensitive, so "IMAP" or "POP3" selects the IMAP entries and
                // any other protocol selects the Exchange entries.
                val textArray = if (protocol.toLowerCase().contains("imap") || protocol.toLowerCase().contains("pop"))
                    context.getResources().getTextArray(R.array.account_settings_mail_window_entries_imap)
                else
                    context.getResources().getTextArray(R.array.account_settings_mail_window_entries_exchange)

                val string = context.getResources().getString(R.string.dialog_change_sync_lookback)
                // The lookback is used as an index into the chosen entries, so lookback 2 inserts
                // the third entry into the dialog string.
                return String.format(string, textArray[lookback])
            } else {
                return null
            }
        } else {
            // Every code other than 208 maps through ToastHelper to a fixed string resource.
            return context.getString(ToastHelper.getStringResForActionCode(entity.actionCode))
        }
    }

}
