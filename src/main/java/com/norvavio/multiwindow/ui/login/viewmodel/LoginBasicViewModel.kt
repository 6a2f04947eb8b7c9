/*
 * Backs the basic login screen. It drives an AutoDomainPrompt whose results arrive through
 * autoDomainPromptLiveData, looks up the default account's sender name, and suggests full
 * addresses for a partly typed one from the domain database. Both lookups run on background
 * threads and return a new LiveData that receives a value only on success. onCreate must run
 * before the prompt methods, because they dereference the prompt with !!. Login choices and setup
 * data live in saved state under string keys.
 */
package com.norvavio.multiwindow.ui.login.viewmodel

import android.app.Application
import android.database.Cursor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle

import com.android.emailcommon.provider.Account
import com.velberia.email.Preferences
import com.velberia.email.activity.setup.AutoDomainPrompt
import com.email.sdk.mail.setup.SetupData
import com.norvavio.mail.serialize.wrapSetupData
import com.android.emailcommon.utility.EmailAsyncTask
import com.velberia.log.utils.LogUtils
import com.velberia.mail.utils.ThreadPoolUtil
import com.norvavio.mail.rom.db.DomainDatabase
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle
import com.norvavio.multiwindow.ui.login.controller.AutoDomainPromptCallBack

class LoginBasicViewModel(application: Application, savedStateHandle: SavedStateHandle) :
    BaseViewModelWithBundle(application,savedStateHandle) {
    private var mAutoDomainPrompt: AutoDomainPrompt? = null
    val autoDomainPromptLiveData = MutableLiveData<ArrayList<String>?>()

    override fun onCreate() {
        mAutoDomainPrompt = AutoDomainPrompt(getApplication<Application>(), AutoDomainPromptCallBack(autoDomainPromptLiveData))
    }

    fun startGetPrompt() {
        // Throws a NullPointerException if onCreate has not run yet.
        mAutoDomainPrompt!!.startWorker()
    }

    fun endGetPrompt() {
        mAutoDomainPrompt!!.trimCache()
    }

    fun requestPrompt(email: String?) {
        mAutoDomainPrompt!!.requestPrompt(email)
    }

    /**
     * Each call returns a new LiveData. A background task posts the default account's sender name
     * to it. The LiveData gets nothing when there is no default account (id -1) or the account
     * cannot be restored.
     */
    fun getOwnerLookup(): MutableLiveData<String> {
        val liveData = MutableLiveData<String>()
        EmailAsyncTask.runAsyncParallel {
            var lastUserSender: String
            val context = getApplication<Application>()
            val prefs = Preferences.getPreferences(context)
            var defaultId = Account.getDefaultAccountId(context)
            if (defaultId != -1L) {
                val account = Account.restoreAccountWithId(context, defaultId)
                if (account != null) {
                    lastUserSender = account.senderName
                    liveData.postValue(lastUserSender)
                }
            }
        }
        return liveData
    }

    /**
     * 智能邮箱后缀联想
     */
    fun autoEmailAddressPrompt(inputEmail: String, mList: List<String>?): MutableLiveData<List<String>> {
        val values = MutableLiveData<List<String>>()
        // Empty input, input without @, or input that starts with @ returns a LiveData that never
        // receives a value.
        if (inputEmail.length > 0) {
            if (inputEmail.contains("@")) {
                var index = inputEmail.lastIndexOf("@")
                if (index == 0) {
                    return values
                }
                val originEmailList = ArrayList<String>()
                // The copy is made on the caller's thread, so the worker reads its own list. mList
                // must be non-null whenever the input holds an @ after the first character, or
                // this throws.
                originEmailList.addAll(mList!!)
                ThreadPoolUtil.getCommonThreadPool().execute {
                    var cursor: Cursor? = null
                    // Splits at the last @. For bob@gm, preSuffix is bob and emailSuffix is gm, so
                    // the query pattern is %gm% and matches any domain that contains gm.
                    val preSuffix: String = inputEmail.substring(0, index)
                    val emailSuffix: String = inputEmail.substring(index + 1)
                    try {
                        cursor = DomainDatabase.getInstance(context).getDomainListDao().queryCursor("%$emailSuffix%")
                        if (cursor == null) {
                            return@execute
                        }

                        val result = ArrayList<String>()
                        while ((cursor as Cursor?)!!.moveToNext()) {
                            val domain = cursor.getString(cursor.getColumnIndex("domain"))
                            val static = "$preSuffix@$domain"
                            if (!originEmailList.contains(static) && static.length != inputEmail.length) {
                                result.add(static)
                            }
                        }

                        // Nothing is posted when no candidate survives, so the returned LiveData
                        // stays without a value.
                        if (result.size > 0) {
                            values.postValue(result)
                        }
                    } catch (e: Exception) {
                        // Any failure is only logged; the finally block still closes the cursor.
                        LogUtils.w(LogUtils.TAG, "Auto email address prompt exception")
                    } finally {
                        cursor?.close()
                    }
                }
            }
        }
        return values
    }

    /**
     * Reads true until a value has been saved.
     */
    var netsAuthCodeLogin: Boolean
        get() = getSaveState("KEY_NETS_AUTH_LOGIN", true)
        set(value) {
            saveState("KEY_NETS_AUTH_LOGIN", value)
        }

    /**
     * Writing this also writes netsAuthCodeLogin with the same value, so the two flags move
     * together; both read true until saved.
     */
    var qQAuthCodeLogin: Boolean
        get() = getSaveState("KEY_SAVED_QQ_AUTH_LOGIN", true)
        set(value) {
            netsAuthCodeLogin = value
            saveState("KEY_SAVED_QQ_AUTH_LOGIN", value)
        }

    var isAuthorEmail: Boolean
        get() = getSaveState("KEY_IS_AUTHOR_EMAIL", false)
        set(value) {
            saveState("KEY_IS_AUTHOR_EMAIL", value)
        }

    var isOutlookOauthLoginMode: Boolean
        get() = getSaveState("KEY_OUTLOOK_MODE", false)
        set(value) {
            saveState("KEY_OUTLOOK_MODE", value)
        }

    var isPassWordShow: Boolean
        get() = getSaveState("isPassWordShow", false)
        set(value) {
            saveState("isPassWordShow", value)
        }

    var preIsOutLook: Boolean
        get() = getSaveState("preIsOutLook", false)
        set(value) {
            saveState("preIsOutLook", value)
        }

    var isExchangeEnter: Boolean
        get() = getSaveState("isExchangeEnter", false)
        set(value) {
            saveState("isExchangeEnter", value)
        }

    /**
     * Reads -1 until an index has been saved.
     */
    var selectLoginAccountTypeIndex: Int
        get() = getSaveState("selectLoginAccountTypeIndex", -1)
        set(value) {
            saveState("selectLoginAccountTypeIndex", value)
        }

    /**
     * Reads 0 until saved, and getTitleExtraRes maps 0 to OUTLOOK.
     */
    var loginType: Int
        get() = getSaveState("loginType", 0)
        set(value) {
            saveState("loginType", value)
        }

    private var _setupData: SetupData? = null

    /**
     * Prefers the value set on this instance. When that field is null, as after the view model is
     * recreated, it falls back to what was saved under KEY_SAVED_SETTING_DATA.
     */
    var setupData: SetupData?
        get() = _setupData?:getSaveStateOrNull("KEY_SAVED_SETTING_DATA")
        set(value) {
            _setupData = value
            // Saved in the form that wrapSetupData returns, not as the raw object.
            saveState("KEY_SAVED_SETTING_DATA",value.wrapSetupData())
        }

    /** Whether the password row is hidden (an Outlook address signs in on its provider's page first). */
    var isPasswordHidden: Boolean
        get() = getSaveState("KEY_PASSWORD_HIDDEN", false)
        set(value) {
            saveState("KEY_PASSWORD_HIDDEN", value)
        }

    /** Whether the QQ authorization-code sign-in was left for this address. */
    var isQqOauthSkipped: Boolean
        get() = getSaveState("KEY_QQ_OAUTH_SKIPPED", false)
        set(value) {
            saveState("KEY_QQ_OAUTH_SKIPPED", value)
        }

    /** The typed address changed: its sign-in choices start again from the defaults. */
    fun resetCredentials() {
        // Only the QQ skip flag is cleared here; the other saved sign-in flags keep their values.
        isQqOauthSkipped = false
    }

    /**
     * Maps loginType to a provider label. Types 0, 6 and 7 all give OUTLOOK, and any type not
     * listed gives an empty string.
     */
    fun getTitleExtraRes(): String {
        return when (loginType) {
            19 -> {
                "iCloud"
            }
            0, 6,
            7 -> {
                "OUTLOOK"
            }
            14 -> {
                "EXCHANGE"
            }
            15 -> {
                "OFFICE 365"
            }
            17 -> {
                "OFFICE_EXCHANGE"
            }
            1 -> {
                "163"
            }
            5 -> {
                "QQ"
            }
            12 -> {
                "VSNL"
            }
            13 -> {
                "SANCHARNET"
            }
            8 -> {
                "YAHOO"
            }
            11 -> {
                "REDIFF"
            }
            9 -> {
                "MAILRU"
            }
            10 -> {
                "YANDEX"
            }
            2 -> {
                "126"
            }
            else -> {
                ""
            }
        }
    }
}
