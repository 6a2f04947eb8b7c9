/*
 * Builds a privacy-policy page at runtime by appending spacer views and styled TextViews into one
 * LinearLayoutCompat, and lets the user save the rendered text as a plain-text file. initContent
 * reads the extra that start put on the intent, clears the container and, for the one recognised
 * type, runs the section builders in screen order. Each builder chains addSpacer and addTextView
 * calls that return the same parent. Every string goes through getLocalizedString, and HTML
 * strings have their links swapped for COUIClickableSpan instances that hand the URL to a per-view
 * callback. The download link gathers the container's text and saves it on an IO coroutine in
 * mainScope, which onDestroy cancels.
 */
package com.android.email.oplusui.activity

import com.android.email.oplusui.utils.NavigationBarUtil.setActivityNavigationBarFit
import com.android.email.utils.startOutActivity
import com.android.email.utils.jumpToStatementPage
import com.android.email.utils.startFlexibleActivity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.icu.text.SimpleDateFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.text.HtmlCompat
import com.android.email.R
import com.android.email.oplusui.utils.NavigationBarUtil
import com.android.email.oplusui.utils.PrivacyDownloadUtils
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.utils.AndroidVersion
import com.android.email.utils.AppFeatureHelperUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ScreenUtils
import com.garberex.appcompat.clickablespan.COUIClickableSpan
import com.garberex.appcompat.snackbar.COUISnackBar
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import java.io.File
import java.text.DateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.cancel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

/**
 * Must be started with the type extra that start sets; without it only the toolbar is shown.
 */
class PrivacyPolicyInfoActivity : BaseActivity() {
    /**
     * Assigned only in initToolbar, so reading it before initContent has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appBarLayout: AppBarLayout
    /**
     * 85% opaque black. It is shared by body text, titles and the recolouring of bold HTML runs,
     * so bold text matches normal text.
     */
    private val textColor = Color.argb(0.85f, 0f, 0f, 0f)
    /**
     * A copy of the app configuration with the locale forced to English, so the same string ids
     * resolve to their English values. It is built lazily, on the first lookup from a region other
     * than HK, TW or CN.
     */
    private val customResources: Resources by lazy {
        val configuration = Configuration(applicationContext.resources.configuration)
        configuration.setLocale(Locale.ENGLISH)
        applicationContext.createConfigurationContext(configuration).resources
    }

    /**
     * Main-dispatcher scope with a debug name. saveToDownload launches on it and onDestroy cancels
     * it, so a save that is still running, and its snackbar, are dropped when the activity is
     * destroyed.
     */
    private val mainScope by lazy { MainScope() + CoroutineName("EmailPrivacyPolicy") }


    companion object {
        /**
         * Stores the type under the key that initContent reads; only "privacy_policy_info"
         * produces content.
         */
        fun start(context: Context, type: String) {
            val intent = Intent(context, PrivacyPolicyInfoActivity::class.java)
            intent.putExtra("key_privacy_type_value", type)
            startFlexibleActivity(context, intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain R.id.container and R.id.app_bar_layout with R.id.common_toolbar
        // inside it, because initContent and initToolbar look these up without null checks.
        setContentView(R.layout.activity_privacy_policy_info)
        initContent()
    }

    override fun onDestroy() {
        mainScope.cancel()
        super.onDestroy()
    }

    override fun updateNavigationBarColor() {
        setActivityNavigationBarFit(true)
    }


    @VisibleForTesting
    fun initContent() {
        // The toolbar setup registers the placeholder view and app bar with
        // statusBarPlaceholderHelper, and refreshPlaceholder below depends on that, so this call
        // comes first.
        initToolbar()
        StatusBarUtil.setStatusBarTransparent(this)
        statusBarPlaceholderHelper.refreshPlaceholder()
        val container = findViewById<LinearLayoutCompat>(R.id.container)
        // Clearing first means a second call to initContent rebuilds the page instead of appending
        // a duplicate copy.
        container.removeAllViews()
        // A missing or unknown type matches no branch, and the container stays empty.
        when (intent.getStringExtra("key_privacy_type_value")) {
            "privacy_policy_info" -> {
                addProtectionPolicyContent(container)
            }
        }
    }

    /**
     * The call order is the on-screen order, and saveToDownload serialises the children in this
     * same order.
     */
    private fun addProtectionPolicyContent(parent: LinearLayoutCompat) {
        addPolicyTitle(parent)
        addPartOneContentOne(parent)
        addPartOneContentTwo(parent)
        addPartTwoAndThreeAndFour(parent)
        addPartFiveAndSix(parent)
    }

    /**
     * Spacer heights in dp: 24 before a section title, 16 between blocks, 8 under a sub-title and
     * 48 as bottom padding after the last block.
     */
    private fun addPartFiveAndSix(parent: LinearLayoutCompat) {
        parent.addSpacer(24F)
                .addTextView {
                    it.makeTextBold()
                        .appendText(R.string.privacy_policy_p5_title)
                }.addSpacer(16F)
                .addTextView {
                    it.appendHtmlText(R.string.privacy_policy_p5_1_content)
                        .appendLineBreak()
                        .appendHtmlText(R.string.privacy_policy_p5_2_content)
                        .appendLineBreak()
                        .appendHtmlText(R.string.privacy_policy_p5_3_content)
                }.addSpacer(24F)
                .addTextView {
                    it.makeTextBold()
                        .appendHtmlText(R.string.privacy_policy_p6_title)
                }.addSpacer(16F)
                .addTextView {
                    // Any link in this string opens the statement page; the URL argument is
                    // ignored.
                    it.appendHtmlText(R.string.privacy_policy_p6_content) { _ ->
                        it.context.jumpToStatementPage()
                    }
                }.addSpacer(16F)
                .addTextView {
                    // The first brand check that passes wins, and if none passes the TextView is
                    // still added but left empty. In the third branch the theme flag chooses
                    // between that brand's own string, which gets no callback so its links do
                    // nothing when tapped, and the first branch's string.
                    when {
                        AppFeatureHelperUtils.isOppo() -> {
                            // The link's URL is opened externally through an ACTION_VIEW intent.
                            it.appendHtmlText(R.string.privacy_policy_p6_content_2_oppo) { uri ->
                                startOutActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                            }
                        }

                        AppFeatureHelperUtils.isRealme() -> {
                            it.appendHtmlText(R.string.privacy_policy_p6_content_2_realme) { uri ->
                                startOutActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                            }
                        }

                        AppFeatureHelperUtils.isOnePlus() -> {
                            if (AppFeatureHelperUtils.isKeepOnePlusCompanyTheme()) {
                                it.appendHtmlText(R.string.privacy_policy_p6_content_2_oneplus)
                            } else {
                                it.appendHtmlText(R.string.privacy_policy_p6_content_2_oppo) { uri ->
                                    startOutActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                                }
                            }
                        }
                    }
                }.addSpacer(16F)
                .addTextView {
                    // Uses the same brand order and theme fallback as the previous block, for the
                    // address text; with no match the view is empty.
                    when {
                        AppFeatureHelperUtils.isOppo() -> {
                            it.appendHtmlText(R.string.privacy_policy_address_oppo)
                        }

                        AppFeatureHelperUtils.isRealme() -> {
                            it.appendHtmlText(R.string.privacy_policy_address_realme)
                        }

                        AppFeatureHelperUtils.isOnePlus() -> {
                            if (AppFeatureHelperUtils.isKeepOnePlusCompanyTheme()) {
                                it.appendHtmlText(R.string.privacy_policy_address_oneplus)
                            } else {
                                it.appendHtmlText(R.string.privacy_policy_address_oppo)
                            }
                        }
                    }
                }.addSpacer(48F)
    }

    private fun addPartOneContentOne(parent: LinearLayoutCompat) {
        parent.addSpacer(24F)
                .addTextView {
                    it.makeTextBold()
                        .appendText(R.string.privacy_policy_p1_title)
                }.addSpacer(16F)
                .addTextView {
                    // A tap on any link here opens CollectPersonalInfoListActivity, whatever the
                    // URL is.
                    it.appendHtmlText(R.string.privacy_policy_p1_content_1) { _ ->
                        CollectPersonalInfoListActivity.start(it.context)
                    }
                }.addSpacer(24F)
                .addTextView {
                    it.appendHtmlText(R.string.privacy_policy_p1_content_2)
                }.addSpacer(24F)
                .addTextView {
                    // appendText adds the string without HTML parsing, so these lines get no bold
                    // recolouring and no clickable links.
                    it.appendText(R.string.privacy_policy_p1_content_3)
                        .appendLineBreak()
                        .appendText(R.string.privacy_policy_p1_content_4)
                }.addSpacer(16F)
                .addTextView { it.makeTextBold().appendText(R.string.privacy_policy_p1_1_title) }
                .addSpacer(16F)
                .addTextView {
                    it.makeTextBold().appendText(R.string.privacy_policy_p1_1_1_title)
                }.addSpacer(8F)
                .addTextView {
                    it.appendHtmlText(R.string.privacy_policy_p1_1_1_content)
                }.addSpacer(16F)
                .addTextView {
                    it.makeTextBold().appendText(R.string.privacy_policy_p1_1_2_title)
                }.addSpacer(8F)
                .addTextView {
                    it.appendHtmlText(R.string.privacy_policy_p1_1_2_content)
                }.addSpacer(16F)
                .addTextView {
                    it.makeTextBold().appendText(R.string.privacy_policy_p1_1_3_title)
                }.addSpacer(8F)
                .addTextView {
                    it.appendHtmlText(R.string.privacy_policy_p1_1_3_content)
                }.addSpacer(16F)
                .addTextView {
                    it.makeTextBold().appendText(R.string.privacy_policy_p1_1_4_title)
                }.addSpacer(8F)
                .addTextView {
                    it.appendHtmlText(R.string.privacy_policy_p1_1_4_content)
                }.addSpacer(16F)
                .addTextView {
                    it.makeTextBold().appendText(R.string.privacy_policy_p1_1_5_title)
                }
                .addSpacer(8F)
                .addTextView {
                    it.appendHtmlText(R.string.privacy_policy_p1_1_5_content)
                }
    }

    private fun addPartOneContentTwo(parent: LinearLayoutCompat) {
        parent.addSpacer(24F)
                .addTextView {
                    it.makeTextBold()
                        .appendText(R.string.privacy_policy_p1_2_title)
                }.addSpacer(16F)
                .addTextView {
                    it.makeTextBold().appendText(R.string.privacy_policy_p1_2_1_title)
                }.addSpacer(8F)
                .addTextView {
                    it.appendHtmlText(R.string.privacy_policy_p1_2_1_content)
                }.addSpacer(16F)
                .addTextView {
                    it.makeTextBold().appendText(R.string.privacy_policy_p1_2_2_title)
                }.addSpacer(8F)
                .addTextView {
                    it.appendHtmlText(R.string.privacy_policy_p1_2_2_content)
                }.addSpacer(24F)
                .addTextView {
                    it.makeTextBold()
                        .appendText(R.string.privacy_policy_p1_3_title)
                }.addSpacer(16F)
                .addTextView {
                    it.appendHtmlText(R.string.privacy_policy_p1_3_content_3)
                }
    }

    private fun addPartTwoAndThreeAndFour(parent: LinearLayoutCompat) {
        parent.addSpacer(24F)
                .addTextView {
                    it.makeTextBold().appendText(R.string.privacy_policy_p2_title)
                }.addSpacer(16F)
                .addTextView {
                    it.makeTextBold().appendText(R.string.privacy_policy_p2_1_title)
                }.addSpacer(8F)
                .addTextView { it.appendHtmlText(R.string.privacy_policy_p2_1_content) }
                .addSpacer(16F)
                .addTextView {
                    it.makeTextBold().appendText(R.string.privacy_policy_p2_2_title)
                }.addSpacer(8F)
                .addTextView {
                    // The first string is parsed as HTML, and the next two are appended raw into
                    // the same TextView, separated by newlines.
                    it.appendHtmlText(R.string.privacy_policy_p2_2_content).appendLineBreak()
                        .appendText(R.string.privacy_policy_p2_2_1_content).appendLineBreak()
                        .appendText(R.string.privacy_policy_p2_2_2_content)
                }.addSpacer(24F)
                .addTextView {
                    it.makeTextBold().appendText(R.string.privacy_policy_p3_title)
                }.addSpacer(16F)
                .addTextView {
                    it.appendHtmlText(R.string.privacy_policy_p3_1_content).appendLineBreak()
                        .appendHtmlText(R.string.privacy_policy_p3_2_content)
                }.addSpacer(24F)
                .addTextView {
                    it.makeTextBold().appendText(R.string.privacy_policy_p4_title)
                }.addSpacer(16F)
                .addTextView {
                    it.appendHtmlText(R.string.privacy_policy_p4_1_content).appendLineBreak()
                        .appendText(R.string.privacy_policy_p4_2_content).appendLineBreak()
                        .appendText(R.string.privacy_policy_p4_3_content)
                }
    }

    /**
     * Builds the header: a centred title, the download and date line, a brand-specific
     * introduction and two general paragraphs.
     */
    private fun addPolicyTitle(parent: LinearLayoutCompat) {
        parent.addSpacer(16F)
                .addTitleView {
                    it.centerText()
                        .makeTextBold()
                        .setBodyTextSize()
                        .appendText(R.string.privacy_policy_privacy_policy)
                }.addSpacer(24F)
                .addTextView {
                    // The fixed date literal is reformatted for the current region, and the result
                    // fills both format arguments of the download string.
                    val date = formatDate("2023年9月20日")
                    it.appendHtmlText(
                        R.string.privacy_policy_download, date, date
                    ) urlCallback@{
                        // Saving is attempted only when AndroidVersion.isAfter(P) is true;
                        // otherwise tapping the link does nothing.
                        if (AndroidVersion.isAfter(Build.VERSION_CODES.P)) {
                            saveToDownload(parent)
                        }
                    }
                    // This runs after the defaults in addTextView, so 8dp replaces the 5dp line
                    // spacing set there.
                    it.setLineSpacingScaled(8F)
                }.addSpacer(24F)
                .addTextView {
                    when {
                        AppFeatureHelperUtils.isOppo() -> {
                            it.appendHtmlText(R.string.privacy_policy_content_1_oppo)
                        }

                        AppFeatureHelperUtils.isRealme() -> {
                            it.appendHtmlText(R.string.privacy_policy_content_1_realme)
                        }

                        AppFeatureHelperUtils.isOnePlus() -> {
                            if (AppFeatureHelperUtils.isKeepOnePlusCompanyTheme()) {
                                it.appendHtmlText(R.string.privacy_policy_content_1_oneplus)
                            } else {
                                it.appendHtmlText(R.string.privacy_policy_content_1_oppo)
                            }
                        }
                    }
                }.addSpacer(24F)
                .addTextView { it.appendHtmlText(R.string.privacy_policy_content_2) }
                .addSpacer(24F)
                .addTextView {
                    // The whole view is made bold, and HTML bold runs inside it are still
                    // recoloured by appendHtmlText.
                    it.makeTextBold().appendHtmlText(R.string.privacy_policy_content_3)
                }
    }

    /**
     * The API requirement matches the version guard at the only call site.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    private fun saveToDownload(parent: LinearLayoutCompat) {
        //拼接Privacy内容
        val stringBuilder = StringBuilder()
        // Each TextView contributes its displayed text with spans flattened to characters, and
        // every other child, such as a spacer, contributes a blank-line separator.
        for (i in 0..parent.childCount) {
            val childAt = parent.getChildAt(i)
            if (childAt is TextView) {
                stringBuilder.append(childAt.text)
            } else {
                stringBuilder.append("\n\n")
            }
        }
        //将Privacy内容保存到Download目录下
        mainScope.launch(Dispatchers.IO) {
            // Any exception thrown during lookup, saving or showing the snackbar is caught and
            // only logged; the user sees nothing.
            kotlin.runCatching {
                // The title goes through the same region rule as the page text, so it matches the
                // language on screen.
                val privacyTitle = getLocalizedString(R.string.privacy_policy_privacy_policy)
                val saved = PrivacyDownloadUtils.savePrivacyTxt(
                    applicationContext, privacyTitle, stringBuilder.toString()
                )
                //通过对应UI线程提示结果
                withContext(Dispatchers.Main) {
                    if (saved) {
                        showDownloadResult(
                            parent,
                            PrivacyDownloadUtils.privacyFilePath,
                            PrivacyDownloadUtils.downloadsUri
                        )
                    } else {
                        LogUtils.info("PrivacyPolicyInfoActivity", "Download file failed.")
                    }
                }
            }.onFailure {
                LogUtils.info("PrivacyPolicyInfoActivity", "saveToDownload failure")
            }
        }
    }

    private fun showDownloadResult(parent: LinearLayoutCompat, filePath: String, downloadsUri: Uri) {
        showDownloadSnackBar(filePath, downloadsUri, parent)
    }


    @VisibleForTesting
    fun showDownloadSnackBar(
        filePath: String, downloadsUri: Uri, parent: LinearLayoutCompat
    ) {
        // The snackbar is anchored to the container. Its action tries the file-browser intent
        // first and falls back to the system document picker.
        val snackBar = COUISnackBar.make(
            parent, getString(R.string.privacy_policy_download_success), 5000,
            ResourcesUtils.getDimensionPixelOffset(R.dimen.snack_bar_padding_bottom)
        )
        snackBar.show()
        snackBar.setOnAction(getString(R.string.privacy_policy_download_success_to_preview)) {
            // openFileManager returns false for an empty path or when startOutActivity reports
            // failure, and only then does the picker open.
            if (!openFileManager(filePath)) {
                openDocumentPicker(downloadsUri)
            }
        }
    }


    private fun openDocumentPicker(downloadsUri: Uri) {
        // Opens the document picker filtered to text/plain and openable items, starting at the
        // downloads URI passed in.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.setType("text/plain")
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(
            DocumentsContract.EXTRA_INITIAL_URI, downloadsUri
        )
        // setFlags replaces any existing flags with NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startOutActivity(intent)
    }

    /**
     * Targets a vendor file-browser action with the file's parent directory and returns
     * startOutActivity's result, so the caller knows whether to fall back.
     */
    private fun openFileManager(filePath: String): Boolean {
        if (filePath.isNotEmpty()) {
            // File.parent is null for a path without a directory part, and the extra is then null.
            val parentPath = File(filePath).parent
            val intent = Intent("oppo.filemanager.intent.action.BROWSER_FILE")
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("CurrentDir", parentPath)
            return startOutActivity(intent)
        }
        return false
    }


    @VisibleForTesting
    fun initToolbar() {
        // The placeholder view and app bar must be registered here before initContent calls
        // refreshPlaceholder.
        statusBarPlaceholderHelper.setPlaceholderView(StatusBarUtil.createStatusBarView(this))
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar_layout)
        statusBarPlaceholderHelper.setAppBarLayout(appBarLayout)
        val toolBar = appBarLayout.findViewById<COUIToolbar>(R.id.common_toolbar)
        toolBar.setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow)
        // The toolbar title is left empty because the page title is the first content view.
        toolBar.setTitle("")
        toolBar.setNavigationOnClickListener { onBackPressed() }
        this.appBarLayout = appBarLayout
    }

    /**
     * A 1px-wide spacer whose height is the dp value converted to pixels. It returns the receiver
     * so calls can be chained.
     */
    private fun LinearLayoutCompat.addSpacer(dp: Float): LinearLayoutCompat {
        val spacer = View(context).apply {
            layoutParams = ViewGroup.LayoutParams(1, ScreenUtils.dpToPx(dp))
        }
        addView(spacer)
        return this
    }

    /**
     * The defaults (14sp, textColor, 5dp line spacing, start gravity) are applied before onBuild,
     * so the block can override them, for example with bold or 8dp spacing.
     */
    private fun LinearLayoutCompat.addTextView(onBuild: (TextView) -> Unit): LinearLayoutCompat {
        val textView = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.START
            setTextSize(14F)
            setTextColor(textColor)
            // Font padding is off so that the spacers alone decide the gaps between blocks.
            includeFontPadding = false
            setLineSpacingScaled(5F)
            onBuild(this)
        }
        addView(textView)
        return this
    }


    /**
     * Differs from addTextView by using 16sp and setting no extra line spacing.
     */
    private fun LinearLayoutCompat.addTitleView(onBuild: (TextView) -> Unit): LinearLayoutCompat {
        val textView = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.START
            setBodyTextSize()
            applyTextColor()
            includeFontPadding = false
            onBuild(this)
        }
        addView(textView)
        return this
    }

    /**
     * Any args fill the format placeholders of the localized string.
     */
    private fun TextView.appendText(@StringRes id: Int, vararg args: String) = apply {
        append(getLocalizedString(id, *args))
    }

    /**
     * Parses the string as HTML, recolours bold runs everywhere except over links, and replaces
     * each URLSpan with a COUIClickableSpan that reports the link's URL to urlCallback. With no
     * callback, links still show but do nothing when tapped.
     */
    private fun TextView.appendHtmlText(
        @StringRes id: Int, vararg args: String, urlCallback: ((String) -> Unit)? = null
    ) = apply {
        val text = getLocalizedString(id, *args)
        // The cast assumes fromHtml returned a SpannableStringBuilder; any other Spanned type
        // would throw ClassCastException.
        val spannable = HtmlCompat.fromHtml(
            text, HtmlCompat.FROM_HTML_MODE_LEGACY, null, null
        ) as SpannableStringBuilder
        // Each bold run gets textColor except where clickable spans overlap it. Example: a bold
        // run 0..20 with a link at 5..10 gets colour spans over 0..5 and 10..20, and the link
        // keeps its own styling.
        spannable.getSpans(0, spannable.length, StyleSpan::class.java).filter {
            it.style == Typeface.BOLD
        }.forEach { boldSpan ->
            val start = spannable.getSpanStart(boldSpan)
            val end = spannable.getSpanEnd(boldSpan)
            val flag = spannable.getSpanFlags(boldSpan)
            val colorSpan = ForegroundColorSpan(textColor)
            val urlColorSpans = spannable.getSpans(start, end, ClickableSpan::class.java)
            if (urlColorSpans.isEmpty()) {
                spannable.setSpan(colorSpan, start, end, flag)
            } else {
                var lastIndex = start
                urlColorSpans.forEach { urlColorSpan ->
                    val urlColorStart = spannable.getSpanStart(urlColorSpan)
                    val urlColorEnd = spannable.getSpanEnd(urlColorSpan)
                    // Colours the gap between the previous link's end, or the run start, and this
                    // link.
                    if (lastIndex < urlColorStart) {
                        spannable.setSpan(ForegroundColorSpan(textColor), lastIndex, urlColorStart, flag)
                    }
                    lastIndex = urlColorEnd
                }
                // Colours the rest of the bold run after the last link.
                if (lastIndex < end) {
                    spannable.setSpan(ForegroundColorSpan(textColor), lastIndex, end, flag)
                }
            }
        }
        // Runs after the bold pass, which therefore still sees the original URLSpans as
        // ClickableSpan.
        spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach {
            val start = spannable.getSpanStart(it)
            val end = spannable.getSpanEnd(it)
            val flag = spannable.getSpanFlags(it)
            // Each COUIClickableSpan uses the same range and flags as the URLSpan it replaces.
            val uriColorSpan = COUIClickableSpan(this.context)
            uriColorSpan.setStatusBarClickListener {
                urlCallback?.invoke(it.url)
            }
            // Removing the URLSpan leaves the COUIClickableSpan as the only clickable span over
            // that range for LinkMovementMethod to dispatch taps to.
            spannable.removeSpan(it)
            spannable.setSpan(uriColorSpan, start, end, flag)
        }
        append(spannable)
        // Without LinkMovementMethod, clickable spans in the TextView never receive taps.
        movementMethod = LinkMovementMethod.getInstance()
    }

    private fun TextView.applyTextColor() = apply {
        setTextColor(textColor)
    }

    private fun TextView.appendLineBreak() = apply {
        append("\n")
    }

    /**
     * Typeface.create keeps the current family and adds bold, and it applies to the whole view.
     */
    private fun TextView.makeTextBold() = apply {
        typeface = Typeface.create(typeface, Typeface.BOLD)
    }

    private fun TextView.setBodyTextSize() = apply {
        setTextSize(16F)
    }

    private fun TextView.centerText() = apply {
        gravity = Gravity.CENTER
    }

    /**
     * Regions HK, TW and CN use the app's normally localized resources. Every other region reads
     * the English configuration, so a French device, for example, shows English text.
     */
    private fun getLocalizedString(@StringRes id: Int, vararg args: String): String {
        if (resources.configuration.locales[0].country == "HK" || resources.configuration.locales[0].country == "TW" || resources.configuration.locales[0].country == "CN") {
            return getString(id, *args)
        }
        return customResources.getString(id, *args)
    }

    @VisibleForTesting
    fun formatDate(dateString: String): String {
        kotlin.runCatching {
            // This pattern must match the literal that addPolicyTitle passes in, or parsing fails
            // and the raw string is shown.
            val format = android.icu.text.SimpleDateFormat("yyyy年M月d日")
            val date = format.parse(dateString)
            if (date != null) {
                // Regions are matched on the first configured locale, the same rule
                // getLocalizedString uses, so the date language matches the text around it.
                when (resources.configuration.locales[0].country) {
                    "HK", "CN" -> {
                        val dateFormat =
                            DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                        return dateFormat.format(date)
                    }

                    "TW" -> {
                        val instance =
                            SimpleDateFormat("yyyy 年 M 月 d 日", Locale.getDefault()).format(date)
                        return instance
                    }
                }
                val format2 = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH)
                return format2.format(date)
            }
        }.onFailure {
            LogUtils.info("PrivacyPolicyInfoActivity", "dateString format failure")
        }
        return dateString
    }

    /**
     * Converts dp to pixels and scales by the font scale to get extra spacing, with a multiplier
     * of 1. Example: 5 at density 3 and font scale 1.0 gives 15px.
     */
    private fun TextView.setLineSpacingScaled(space: Float) {
        setLineSpacing(
            space * resources.displayMetrics.density * resources.configuration.fontScale, 1f
        )
    }
}
