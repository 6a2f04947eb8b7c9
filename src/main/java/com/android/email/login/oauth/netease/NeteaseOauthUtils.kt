/*
 * Helpers for a webmail login flow on the 163.com and 126.com domains: choosing login and help
 * pages by provider id, recognising the login page and the post-login URL by its sid parameter,
 * pulling the sid and the account address out of URLs and cookies, and building a per-domain
 * config URL. The resulting auth code can be grouped for display, copied to the clipboard, sent
 * through an SMS intent or inserted into a note provider, whose support is first checked through
 * provider meta-data. The object holds no mutable state; only saveAuthCodeToNote runs
 * asynchronously, inserting on the IO dispatcher and showing its toast on the main one.
 */
package com.android.email.login.oauth.netease

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ServiceUtils
import com.android.emailcommon.utility.Utility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import com.android.email.utils.startOutActivity

internal object NeteaseOauthUtils {
    private const val TAG = "NeteaseOauthUtils"

    /**
     * Group size used by formatAuthCode.
     */
    private const val CHUNK_CODE_NUM = 4

    private const val SMART_MAIL_NETEASE_CONFIG_URL = "https://config.mail.%s/"
    private const val SMART_MAIL_NETEASE_126_LOGIN_URL = "https://smart.mail.126.com/login.htm"
    private const val SMART_MAIL_NETEASE_163_LOGIN_URL = "https://smart.mail.163.com/login.htm"
    private const val SMART_MAIL_LOGIN_HELP_126_URL = "http://mail-front-test.example/mailbox126/help.html"
    private const val SMART_MAIL_LOGIN_HELP_163_URL = "http://mail-front-test.example/mailbox163/help.html"
    private const val NETEASE_INSERT_NOTE_SAVE_URI = "content://com.nearme.note/text_note"

    // Script that hides every element carrying the given class name.
    private const val SMART_MAIL_NETEASE_JS_HIDE_ELEMENT_STRING =
        "var tags = document.getElementsByClassName('%s');\nvar tag;\nfor (var i = 0; i < tags.length; i++) {\ntag = tags[i];\ntag.style.visibility = 'hidden'\nconsole.log('found : ' + tag.className);\n}\n"

    /**
     * Matched with contains in isNeteaseUrl, so any string holding one of these anywhere counts as
     * a match.
     */
    private val domains = arrayOf(
        "163.com",
        "126.com"
    )

    /**
     * Matches runs of zero or more whitespace characters; replacing them with "" strips all
     * whitespace.
     */
    private val whitespaceRegex = "\\s*".toRegex()

    @JvmStatic
    fun isInsertNoteSupported(): Boolean {
        // Short-circuits: the second package is only checked when the first does not report
        // support.
        val supportNote = isNoteProviderSupported("com.coloros.note") ||
                isNoteProviderSupported("com.oneplus.note")

        LogUtils.debug(TAG, "Final is support insert note: $supportNote.")

        return supportNote
    }

    private fun isNoteProviderSupported(packageName: String): Boolean {
        LogUtils.debug(TAG, "Start check note for $packageName.")

        var result = false

        // A missing package or provider, or a null metaData bundle, throws and is caught here,
        // leaving result false.
        try {
            val providerInfo = ResourcesUtils.getApplicationContext().packageManager
                .getProviderInfo(
                    ComponentName(packageName, "com.nearme.note.db.NotesProvider"),
                    PackageManager.GET_META_DATA
                )

            val bundle = providerInfo.metaData

            // A missing key also yields false.
            result = bundle.getBoolean("com.oplus.note.db.insert_text_note", false)
        } catch (throwable: Throwable) {
            LogUtils.warn(TAG, "Exception while check note support: ${throwable.message}.")
        }

        LogUtils.debug(TAG, "Is note support: $result.")

        return result
    }

    @JvmStatic
    @SuppressLint("ClipboardManagerDetector")
    fun copyAuthCodeToClipboard(authCode: String) {
        val clipboard = ServiceUtils.getService<ClipboardManager>(Context.CLIPBOARD_SERVICE)
        val primaryClip = ClipData.newPlainText(null, authCode)
        clipboard.setPrimaryClip(primaryClip)
    }

    @JvmStatic
    fun formatAuthCode(authCode: String): String {
        // Example: "ABCDEFGHIJ" becomes "ABCD    EFGH    IJ"; the last group may be shorter and an
        // empty code gives "".
        return authCode
            .chunked(CHUNK_CODE_NUM)
            .joinToString("    ")
    }

    /**
     * Looks for the P_INFO cookie and returns the first mail address in it that belongs to a NetEase domain.
     */
    @JvmStatic
    fun parseAddressFromCookie(cookie: String): String? {
        if (TextUtils.isEmpty(cookie)) {
            LogUtils.debug(TAG, "gain address failed via url is empty.")
            return null
        }

        // Whitespace is removed before splitting, so "a=1; P_INFO=x" yields "P_INFO=x" with no
        // leading space and the returned address has no spaces.
        val cookieString = cookie.replace(whitespaceRegex, "")

        val cookies = cookieString.split(";")

        // The return inside these inline forEach lambdas leaves parseAddressFromCookie itself, so
        // the first matching element wins.
        cookies.forEach { cookieElement ->
            if (cookieElement.contains("P_INFO")) {
                cookieElement.split("|").forEach { element ->
                    if (isNeteaseUrl(element)) {
                        val address = element.replace("P_INFO=", "")
                        // Skips an element whose text before the first @ is empty, such as
                        // "@163.com"; an element with no @ passes, since the whole string is then
                        // the first part.
                        if (!TextUtils.isEmpty(address.split("@")[0])) {
                            LogUtils.debug(
                                TAG,
                                "Gain address: ${LogUtils.anonymizeAccount(address)}."
                            )
                            return address
                        }
                    }
                }
            }
        }

        return null
    }

    @JvmStatic
    fun getConfigUrl(address: String): String {
        val domain = address.split("@")
        return String.format(
            SMART_MAIL_NETEASE_CONFIG_URL,
            if (domain.size > 1) domain[1] else ""
        )
    }

    @JvmStatic
    fun getHideElementsScript(): String {
        // Two copies of the script are joined, one hiding class g-top-img and one hiding g-foot;
        // the javascript: prefix lets the result be loaded as a URL.
        val logo = String.format(
            SMART_MAIL_NETEASE_JS_HIDE_ELEMENT_STRING,
            "g-top-img"
        )

        val page = String.format(
            SMART_MAIL_NETEASE_JS_HIDE_ELEMENT_STRING,
            "g-foot"
        )

        return "javascript:$logo$page"
    }

    @JvmStatic
    fun getLoginHelpUrl(providerId: String): String {
        LogUtils.debug(TAG, "Gain login help url for $providerId")

        // Any other id, including an empty one, falls back to the 163 page.
        if (providerId == "126") {
            return SMART_MAIL_LOGIN_HELP_126_URL
        }

        return SMART_MAIL_LOGIN_HELP_163_URL
    }

    @JvmStatic
    fun getLoginUrl(providerId: String): String {
        LogUtils.debug(TAG, "Gain login url for $providerId")

        if (providerId == "126") {
            return SMART_MAIL_NETEASE_126_LOGIN_URL
        }

        return SMART_MAIL_NETEASE_163_LOGIN_URL
    }

    @JvmStatic
    fun getSid(original: String): String {
        if (TextUtils.isEmpty(original)) {
            LogUtils.debug(TAG, "gain sid failed via original is empty.")
            return ""
        }

        val sidList = original.split("sid=")
        if (sidList.size <= 1) {
            LogUtils.debug(TAG, "gain sid failed via array size not enough.")
            return ""
        }

        val part = sidList[1]
        val list = part.split("&")
        return list[0]
    }

    @JvmStatic
    fun isLoginSuccessUrl(url: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            LogUtils.debug(TAG, "is not netease login success url via url is empty.")
            return false
        }

        // Any occurrence of "sid=" in the URL counts, wherever it appears.
        return url.contains("sid=")
    }

    @JvmStatic
    fun isLoginUrl(url: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            LogUtils.debug(TAG, "is not netease login url via url is empty.")
            return false
        }

        // Exact comparison, so a query string or trailing slash makes it fail.
        return url == SMART_MAIL_NETEASE_126_LOGIN_URL ||
                url == SMART_MAIL_NETEASE_163_LOGIN_URL
    }

    @JvmStatic
    fun isNeteaseUrl(url: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            LogUtils.debug(TAG, "is not netease url false via url is empty.")
            return false
        }

        for (domain in domains) {
            if (url.contains(domain)) {
                LogUtils.debug(TAG, "Find the domain $domain in url.")
                return true
            }
        }

        return false
    }

    @JvmStatic
    fun openUrl(activity: Activity?, url: String) {
        // A null activity makes this a no-op.
        activity?.let {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            )

            it.startOutActivity(intent)
        }
    }

    @JvmStatic
    fun saveAuthCodeToNote(authCode: String, providerId: String) {
        // GlobalScope ties the work to no screen, so it continues after the caller is gone.
        GlobalScope.launch(Dispatchers.Main) {
            // runCatching turns any exception from the insert into a Result, which is handled back
            // on the main dispatcher after await.
            val noteUri = async(Dispatchers.IO) {
                LogUtils.debug(TAG, "Start save auth code to note.")

                runCatching {
                    val title = ResourcesUtils.getStringWithArgs(
                        R.string.netease_save_note_title,
                        providerId
                    )

                    val values = ContentValues().apply {
                        put("package_name", EmailApplication.getApplication().packageName)
                        put("title", title)
                        put("content", authCode)
                    }

                    // insert may return null; the null-safe calls below then give a null result
                    // and the failure toast.
                    ResourcesUtils.getContentResolver().insert(
                        Uri.parse(NETEASE_INSERT_NOTE_SAVE_URI),
                        values
                    )
                }
            }.await()

            // The provider reports its outcome through the "result" and "message" query parameters
            // of the returned URI; only "success" shows the success toast.
            noteUri.onSuccess { uri ->
                val result = uri?.getQueryParameter("result")
                LogUtils.debug(
                    TAG,
                    "Save code to note result: $result , message: ${uri?.getQueryParameter("message")}"
                )

                Utility.showToast(
                    ResourcesUtils.getApplicationContext(),
                    if ("success" == result) {
                        ResourcesUtils.getString(R.string.netease_code_save_note_success)
                    } else {
                        ResourcesUtils.getString(R.string.netease_code_save_note_failed)
                    }
                )
            }.onFailure {
                LogUtils.debug(TAG, "Exception while save code to note: ${it.message}.")
                Utility.showToast(
                    ResourcesUtils.getApplicationContext(),
                    ResourcesUtils.getString(R.string.netease_code_save_note_failed)
                )
            }

        }
    }

    @JvmStatic
    fun sendAuthCodeSms(
        context: Context?,
        code: String,
        number: String
    ) {
        if (context == null) {
            LogUtils.debug(TAG, "Context lost when try to send sms!")
            return
        }

        // Spaces are stripped from the number, so "12 34" becomes smsto:1234.
        val intent = Intent(Intent.ACTION_SENDTO,
            Uri.parse("smsto:"
                    + number.replace(" ", "")))

        // sms_body pre-fills the message text in the receiving SMS app.
        intent.putExtra("sms_body", code)

        context.startOutActivity(intent)
    }

}
