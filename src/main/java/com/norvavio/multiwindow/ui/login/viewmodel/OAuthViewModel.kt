/*
 * Carries one OAuth sign-in through its token request, keeping its inputs in the saved-state
 * handle through the base class's saveState and getSaveState helpers under the companion keys.
 * Both loginWithAuthCode and loginWithEmail go through startOAuth. startOAuth either replays a
 * cached token for the same auth code or calls MailDataSource.requestOAuthAccess with an
 * AuthResultListener. The listener adjusts the token's email, caches the token with its auth code,
 * and posts it raw to resultLiveData and converted to oAuthTokenLiveData. Every outcome is posted
 * rather than set, so either LiveData can be observed while the work runs off the main thread.
 */
package com.norvavio.multiwindow.ui.login.viewmodel

import android.app.Application
import android.os.Parcelable
import android.text.TextUtils
import androidx.lifecycle.SavedStateHandle
import com.norvavio.multiwindow.adapter.ResetAbleLiveData
import com.android.email.mail.internet.OAuthAuthenticator
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle as BaseViewModel
import com.email.sdk.api.OAuthToken
import com.email.sdk.api.callback.OAuthAccessResultListener
import com.email.sdk.core.MailDataSource
import com.email.sdk.utils.Utility
import com.velberia.special.OauthInfo
import kotlinx.android.parcel.Parcelize
import androidx.lifecycle.MutableLiveData as ResultLiveData

class OAuthViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle,
) : BaseViewModel(application, savedStateHandle) {

    // 0 means no in-memory value yet, so the saved state is read instead
    var loginType: Int = 0
        get() = if (field == 0) getSaveState(KEY_LOGIN_TYPE, 0) else field
        set(value) {
            // The value goes to saved state first and then to the field; setting 0 leaves the
            // getter reading 0 back from saved state.
            field = value.also { saveState(KEY_LOGIN_TYPE, it) }
        }

    var providerName: String?
        get() = getSaveStateOrNull(KEY_NAME)
        set(name) {
            name.let { saveState(KEY_NAME, it) }
        }

    var oAuthWebInfo: PadOAuthWebInfo?
        get() = getSaveStateOrNull(KEY_OAUTH_WEB_INFO)
        set(oAuthWebInfo) {
            oAuthWebInfo.let { saveState(KEY_OAUTH_WEB_INFO, it) }
        }

    /**
     * The in-memory value wins; while it is null, for example in a recreated view model, the saved
     * value is read.
     */
    var email: String? = null
        get() = field ?: getSaveStateOrNull(KEY_EMAIL)
        set(value) {
            field = value
            saveState(KEY_EMAIL, value.also { field = it })
        }

    var authCode: String?
        get() = getSaveStateOrNull(KEY_AUTHENTICATION_CODE)
        set(authCode) {
            authCode.let { saveState(KEY_AUTHENTICATION_CODE, it) }
        }

    var isFromAddAccount: Boolean
        get() = getSaveState(KEY_FROM_ADD_ACCOUNT, false)
        set(fromAddAccount) {
            fromAddAccount.let { saveState(KEY_FROM_ADD_ACCOUNT, it) }
        }

    val resultLiveData = ResultLiveData<OAuthToken>()

    fun loginWithAuthCode(provideID: String, authCode: String, type: Int) {
        // Passes the fixed string "gmail.com" where an address goes, so the listener normalizes
        // the token's email unless it equals that string ignoring case.
        startOAuth(provideID, authCode, "gmail.com", type)
    }

    fun loginWithEmail(provideID: String, authCode: String, email: String) {
        // Always requests with login type 0.
        startOAuth(provideID, authCode, email, 0)
    }

    fun setAuthResult(result: AuthenticationResultWithCode?) {
        authResult = result
    }

    /**
     * Only one result is cached, and a new one replaces it; it is written on the callback's thread
     * and read by startOAuth on the caller's, hence volatile.
     */
    @Volatile
    private var authResult: AuthenticationResultWithCode? = null

    private val lock = Any()

    class AuthResultListener(
        private val email: String,
        private val model: OAuthViewModel,
        private val authCode: String,
    ) : OAuthAccessResultListener {

        override fun onResult(result: OAuthToken) {
            if (!TextUtils.isEmpty(email)) {
                if (!(email.equals(result.getEmail(), ignoreCase = true))) {
                    result.setEmail(
                        result.getEmail()?.let {
                            Utility.normalizeEmail(it)
                        }
                    )
                }
            } else {
                result.setEmail(result.getEmail()?.let { Utility.normalizeEmail(it) })
            }
            val authenticationResultWithCode = AuthenticationResultWithCode(authCode, result)
            // Caching before posting means any retry started by an observer already finds this
            // result.
            model.setAuthResult(authenticationResultWithCode)
            model.resultLiveData.postValue(result)
            model.oAuthTokenLiveData.postValue(toAuthenticationResult(result))
        }
    }

    private fun startOAuth(oauthName: String?, authCode: String, email: String, loginType: Int) {
        // Reuse the cached result when it belongs to the same auth code and is still valid
        authResult?.apply {
            // A cache hit needs the same auth code and a token that is still valid; otherwise a
            // new request runs and its result replaces the cache.
            if (this.code == authCode) {
                val cachedResult = this.authenticationResult
                if (cachedResult.isValid()) {
                    resultLiveData.postValue(cachedResult)
                    oAuthTokenLiveData.postValue(toAuthenticationResult(cachedResult))
                    return
                }
            }
        }
        MailDataSource.requestOAuthAccess(oauthName, authCode, email, loginType, AuthResultListener(email, this, authCode))
    }

    /** The token requests' outcomes in the sign-in pages' form (see [toAuthenticationResult]). */
    val oAuthTokenLiveData = ResetAbleLiveData<OAuthAuthenticator.AuthenticationResult>()

    data class AuthenticationResultWithCode(
        val code: String,
        val authenticationResult: OAuthToken,
    )

    enum class OAuthWebType {
        G_MAIL, OUTLOOK, QQ, NETS
    }

    /**
     * Parcelable so it can be kept in saved state; the JVM overloads give Java callers a
     * constructor without isFromBill, which is then false.
     */
    @Parcelize
    data class PadOAuthWebInfo @JvmOverloads constructor(
        val oAuthType: OAuthWebType, val oauthInfo: OauthInfo?, val isFromBill: Boolean = false
    ) : Parcelable

    companion object {
        /** The token in the sign-in pages' form: a request that brought no token is an error (the sign-in refused it). */
        @JvmStatic
        fun toAuthenticationResult(token: OAuthToken): OAuthAuthenticator.AuthenticationResult =
            OAuthAuthenticator.AuthenticationResult().apply {
                accessToken = token.accessToken
                refreshToken = token.refreshToken
                expiresIn = token.expiresIn
                // The same expiry is copied as given and widened to Long.
                expiresInSeconds = token.expiresIn.toLong()
                email = token.getEmail()
                emailAddress = token.getEmail()
                // Only an invalid token sets the error, with the message doubling as the stack
                // text.
                if (!token.isValid()) {
                    mErrorMessage = "The sign-in brought no access token"
                    mErroStack = mErrorMessage
                }
            }

        private const val KEY_OAUTH_WEB_INFO: String = "KEY_OAUTH_WEB_INFO"
        private const val KEY_NAME: String = "providerName"
        private const val KEY_LOGIN_TYPE: String = "loginType"
        private const val KEY_EMAIL: String = "KEY_EMAIL"
        private const val KEY_AUTHENTICATION_CODE: String = "authenticationCode"
        private const val KEY_FROM_ADD_ACCOUNT: String = "fromAddAccount"
    }
}
