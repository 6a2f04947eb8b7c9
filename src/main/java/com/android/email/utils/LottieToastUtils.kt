/*
 * Shows a custom toast with a Lottie animation for the "sending" and "sent" states of a mail.
 * showToast picks the title and animation by type and shows it now or posts it to the handler from
 * Utility.getMainHandler. For type 1 it also sends a local SEND_MAIL_SUCCESS broadcast.
 * showSendingToast inflates the view, tints animation layers with the theme's primary color and
 * sets the playback mode.
 */
package com.android.email.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.android.email.EmailApplication
import com.android.email.R
import com.android.emailcommon.utility.Utility
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.theme.COUIThemeOverlay

object LottieToastUtils {

    /**
     * Wraps the context in the app theme and applies the theme overlays, so couiColorPrimary
     * resolves to the overlaid color. It then registers one color callback per key path, each
     * returning that single resolved color.
     */
    private fun applyThemeColorToAnimation(
        lottieAnimationView: LottieAnimationView,
        keyPathArray: Array<Array<String>>
    ) {
        val context = lottieAnimationView.context
        val themeContext = ContextThemeWrapper(context, R.style.AppNoTitleTheme)
        COUIThemeOverlay.getInstance().applyThemeOverlays(themeContext)

        val themeColor = COUIContextUtil.getAttrColor(themeContext, com.oplus.sauaar.R.attr.couiColorPrimary)
        keyPathArray.forEach {
            lottieAnimationView.addValueCallback(
                KeyPath(*it),
                LottieProperty.COLOR
            ) { themeColor }
        }
    }

    @SuppressLint("InflateParams")
    private fun showSendingToast(
        context: Context,
        title: String,
        animationResId: Int,
        isFromSend: Boolean = false,
        duration: Int = Toast.LENGTH_LONG
    ) {
        val inflater = ServiceUtils.getSystemService(context, Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null root means the layout's root layout params are not applied.
        val toastView = inflater.inflate(R.layout.sending_or_sent_toast, null)

        toastView.findViewById<TextView>(R.id.tv_toast_title).text = title
        toastView.setBackgroundResource(R.drawable.bg_toast_send_tips)

        // Key paths of the animation layers tinted with the theme color
        val keyPathArray =
            if (isFromSend) {
                // A key path that names no layer in the loaded animation tints nothing, so these
                // strings must track the layer names in the raw resources.
                arrayOf(arrayOf("▽ 编组 3", "路径", "路径", "Fill 1"))
            } else {
                arrayOf(arrayOf("▽ 编组 4", "路径", "路径", "Fill 1"))
            }

        toastView.findViewById<LottieAnimationView>(R.id.lottie_animation_view).apply {
            applyThemeColorToAnimation(this, keyPathArray)
            setAnimation(animationResId)
            // The sending animation loops until the toast disappears; the sent animation plays
            // once at half speed.
            if (isFromSend) {
                repeatCount = LottieDrawable.INFINITE
                repeatMode = LottieDrawable.RESTART
            } else {
                speed = 0.5f
            }
        }

        Toast(context).apply {
            setDuration(duration)
            view = toastView
            show()
        }
    }

    fun showToast(context: Context, type: Int, showImmediately: Boolean) {
        LogUtils.debug("LottieToastUtils", "showToast type = $type")

        // Every type other than 0 is shown as sent. For example, type 2 gets the sent title and
        // animation but no broadcast, because the broadcast checks for type 1 only.
        val (title, animationResId) = when (type) {
            0 -> context.getString(R.string.sending) to R.raw.toast_sendding
            else -> context.getString(R.string.compose_sent) to R.raw.toast_send_success
        }

        // The direct path builds the Toast on the caller's thread, which Android requires to have
        // a Looper. The other path defers this to the handler.
        if (showImmediately) {
            showSendingToast(context, title, animationResId, type == 0)
        } else {
            Utility.getMainHandler()
                .post { showSendingToast(context, title, animationResId, type == 0) }
        }

        // Type 1: the mail was sent
        if (1 == type) {
            // The broadcast goes out at once, so on the posted path it can arrive before the toast
            // is shown.
            LocalBroadcastManager.getInstance(EmailApplication.get())
                .sendBroadcast(Intent("com.android.email.action.SEND_MAIL_SUCCESS"))
        }
    }
}
