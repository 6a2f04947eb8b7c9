/*
 * Static entry points that each build one of three request objects from the session cookie, uid,
 * sid and base URL and start it straight away with doRequest, so callers get results only through
 * the callback they pass. No request object is kept after it is started.
 */
package com.android.email.login.oauth.netease

import com.android.email.login.oauth.netease.request.AuthCodeRequest
import com.android.email.login.oauth.netease.request.ConfigInfoRequest
import com.android.email.login.oauth.netease.request.SmsCodeRequest

object NeteaseRequestUtils {

    @JvmStatic
    fun requestAuthCode(
        cookie: String,
        uid: String,
        sid: String,
        baseUrl: String,
        isSmsLogin: Boolean,
        callback: AuthCodeRequest.CallBack
    ) {
        // Only the auth code request takes isSmsLogin, which is passed straight through to it.
        AuthCodeRequest(
            cookie,
            uid,
            sid,
            baseUrl,
            isSmsLogin,
            callback
        ).doRequest()
    }

    @JvmStatic
    fun requestConfigInfo(
        cookie: String,
        uid: String,
        sid: String,
        baseUrl: String,
        callback: ConfigInfoRequest.CallBack
    ) {
        ConfigInfoRequest(
            cookie,
            uid,
            sid,
            baseUrl,
            callback
        ).doRequest()
    }

    @JvmStatic
    fun requestSmsCode(
        cookie: String,
        uid: String,
        sid: String,
        baseUrl: String,
        callback: SmsCodeRequest.CallBack
    ) {
        SmsCodeRequest(
            cookie,
            uid,
            sid,
            baseUrl,
            callback
        ).doRequest()
    }

}
