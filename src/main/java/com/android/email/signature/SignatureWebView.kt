/*
 * Renders a live preview of an email signature inside a WebView. `loadSignature` picks an HTML
 * template from assets by the signature's style, fills its placeholders from the `Signature`
 * fields, prefixes a small style header and loads the result. `setSignature` must be called before
 * `loadSignature`, because `signature` is `lateinit`. `appliedSignature` keeps a copy of what was
 * last loaded so that an equal signature does not reload the page. When `animateOnLoad` is true,
 * each page load hides the view at its start and animates it back in at its end.
 */
package com.android.email.signature

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.animation.PathInterpolator
import android.webkit.WebView
import android.webkit.WebViewClient
import com.android.email.R
import com.android.email.browse.MailWebView
import com.android.email.utils.FileUtil
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ScreenUtils
import java.util.Locale

@SuppressLint("SetJavaScriptEnabled")
class SignatureWebView(context: Context, attr: AttributeSet?) :
    MailWebView(context, attr) {
    /**
     * Reading this before `setSignature` throws `UninitializedPropertyAccessException`.
     */
    private lateinit var signature: Signature
    /**
     * Compared with `equals` in `loadSignature`; it stays null until the first successful load.
     */
    private var appliedSignature: Signature? = null

    /**
     * Holds the generated template body only, without the style header that `loadDataWithBaseURL`
     * adds.
     */
    var html: String? = null
    /**
     * The control points (0,0) and (0.1,1) give a fast start and a long ease-out.
     */
    private val interpolator = PathInterpolator(0.0f, 0.0f, 0.1f, 1.0f)
    private val defaultName: String
    private val slogan: String
    private var animateOnLoad = true

    init {
        defaultName = context.getString(R.string.signature_input_name)
        slogan = if (ScreenUtils.isTabletUiEnabled()) context.getString(R.string.signature_slogan_brand_tablet)
        else context.getString(R.string.signature_slogan_brand)
        animateOnLoad = true
        context.obtainStyledAttributes(attr, R.styleable.SignatureWebView).apply {
            // Read from styleable index 0, defaulting to true when the attribute is absent;
            // `recycle` must follow so the `TypedArray` is released.
            animateOnLoad = this.getBoolean(0, true)
            recycle()
        }

        settings.javaScriptEnabled = true
        webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Finishes the animation that `onPageStarted` set up, going from alpha 0 and scale
                // 0.8 back to 1 over 333 ms.
                if(animateOnLoad) {
                    animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setInterpolator(interpolator)
                        .setDuration(333)
                        .start()
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Sets the hidden starting state; `onPageFinished` depends on it being applied
                // first.
                if(animateOnLoad) {
                    alpha = 0f
                    scaleX = 0.8f
                    scaleY = 0.8f
                }
            }
        }
        setBackgroundColor(Color.TRANSPARENT)
        background.alpha = 0
    }

    fun setSignature(signature: Signature) {
        this.signature = signature
    }

    /**
     * Every replace ignores case. An empty or null name falls back to `defaultName`. A null slogan
     * falls back to the brand slogan, but an empty one is kept as it is. A null or empty avatar
     * falls back to the bundled default drawable URI.
     */
    private fun fillPlaceholders(str: String) = str
        .replace("\$%name$%", signature.name.value?.let { if (it == "") defaultName else it } ?: defaultName, true)
        .replace("\$%title$%", signature.office.value ?: "", true)
        .replace("\$%company$%", signature.company.value ?: "", true)
        .replace("\$%email$%", signature.email.value ?: "", true)
        .replace("\$%phone$%", signature.phone.value ?: "", true)
        .replace("\$%address$%", signature.address.value ?: "", true)
        .replace("\$%slogan$%", signature.signature.value ?: slogan, true)
        .replace("\$%avatar%$", signature.avatar.value?.let {it.ifEmpty { "file:///android_res/drawable/pic_avatar_default.png" } } ?: "file:///android_res/drawable/pic_avatar_default.png", true)

    /**
     * Maps style 1–4 and background 0–4 to a card drawable, for example style 3 with background 2
     * gives `img_card3_bg2`. Any other combination, such as background 5, falls back to
     * `img_card1_bg0`.
     */
    private fun getCardBackgroundRes() = run {
        if(signature.style.value == 1 && signature.background.value == 0) R.drawable.img_card1_bg0
        else if(signature.style.value == 1 && signature.background.value == 1) R.drawable.img_card1_bg1
        else if(signature.style.value == 1 && signature.background.value == 2) R.drawable.img_card1_bg2
        else if(signature.style.value == 1 && signature.background.value == 3) R.drawable.img_card1_bg3
        else if(signature.style.value == 1 && signature.background.value == 4) R.drawable.img_card1_bg4
        else if(signature.style.value == 2 && signature.background.value == 0) R.drawable.img_card2_bg0
        else if(signature.style.value == 2 && signature.background.value == 1) R.drawable.img_card2_bg1
        else if(signature.style.value == 2 && signature.background.value == 2) R.drawable.img_card2_bg2
        else if(signature.style.value == 2 && signature.background.value == 3) R.drawable.img_card2_bg3
        else if(signature.style.value == 2 && signature.background.value == 4) R.drawable.img_card2_bg4
        else if(signature.style.value == 3 && signature.background.value == 0) R.drawable.img_card3_bg0
        else if(signature.style.value == 3 && signature.background.value == 1) R.drawable.img_card3_bg1
        else if(signature.style.value == 3 && signature.background.value == 2) R.drawable.img_card3_bg2
        else if(signature.style.value == 3 && signature.background.value == 3) R.drawable.img_card3_bg3
        else if(signature.style.value == 3 && signature.background.value == 4) R.drawable.img_card3_bg4
        else if(signature.style.value == 4 && signature.background.value == 0) R.drawable.img_card4_bg0
        else if(signature.style.value == 4 && signature.background.value == 1) R.drawable.img_card4_bg1
        else if(signature.style.value == 4 && signature.background.value == 2) R.drawable.img_card4_bg2
        else if(signature.style.value == 4 && signature.background.value == 3) R.drawable.img_card4_bg3
        else if(signature.style.value == 4 && signature.background.value == 4) R.drawable.img_card4_bg4
        else R.drawable.img_card1_bg0
    }

    fun loadSignature() {
        // Skips reloading when the signature equals the copy taken after the last load.
        if(signature == appliedSignature) return
        var isNightMode = ResourcesUtils.isNightMode(context)
        html = when(signature.style.value) {
            // Style 0 shows the "not shown" placeholder page with colours chosen for night or day
            // mode, and it also clears the view's background drawable.
            0 -> {
                val contentColor = if (isNightMode) "rgba(255,255,255,0.54)" else "rgba(0,0,0,0.54)"
                val backgroundColor = if(isNightMode) "rgba(255,255,255,0.15)" else "rgba(0,0,0,0.08)"
                setBackgroundColor(Color.TRANSPARENT)
                background = null
                //建议保持透明背景
                SignatureUtils
                    .readAssetText(context, "signature/no-signature.html")
                    .replace("\$%no_display$%", context.getString(R.string.signature_not_show), false)
                    .replace("\$%color$%", contentColor, false)
                    .replace("\$%background-color$%", backgroundColor, false)
            }
            else -> {
                // The card image is embedded as a data URI into the template's background-data
                // placeholder.
                val background: String = FileUtil.getBitmapDataUri(getCardBackgroundRes())
                // The file name uses the style plus a fixed 0, so style 2 loads
                // "signature/card2-bg0.html"; the background variant comes only from the image.
                // `Locale.ENGLISH` keeps the digits ASCII.
                fillPlaceholders(SignatureUtils
                    .readAssetText(context, String.format(Locale.ENGLISH, "signature/card%1\$d-bg%2\$d.html", signature.style.value, 0))
                    .replace("\$%background-data$%", background, false))
            }
        }
        // The header zeroes body padding and margin and sets the page background: transparent in
        // night mode, #F5F5F5 otherwise. `html` is non-null here because both `when` branches
        // assign it.
        loadDataWithBaseURL(
            null,
            (if(isNightMode)
                "<head><style type=\"text/css\">* body { padding: 0; margin: 0;background-color: %background-color%}</style></head>".replace("%background-color%", "rgba(0,0,0,0)", false)
                else "<head><style type=\"text/css\">* body { padding: 0; margin: 0;background-color: %background-color%}</style></head>".replace("%background-color%", "#F5F5F5", false)) +
                    html!!,
            "text/html", "utf-8", null
        )
        // Taken after loading, so the next call with an equal signature returns early.
        appliedSignature = signature.copy()
    }

    companion object
}
