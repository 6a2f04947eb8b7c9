/*
 * Obtains OAuth tokens over HTTP, either by exchanging an authorization code or by refreshing an
 * existing token. requestAccessToken and refreshAccessToken build form headers and parameters,
 * then give executeWithRetry a callback that runs fetchTokens once per URL taken from a
 * space-separated config string. fetchTokens posts the form, takes the server's Date header as the
 * token timestamp, and turns the status code into either a parsed OAuthToken or an exception.
 * parseTokenResponse reads the JSON body, and extractEmail pulls an email claim out of the id
 * token's segments.
 */
package com.email.sdk.mail

import com.android.emailcommon.mail.AuthenticationFailedException
import com.android.emailcommon.mail.MessagingException
import com.email.sdk.api.OAuthToken
import com.email.sdk.customUtil.io.Base64Coder
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.customUtil.nio.UnsupportedEncodingException
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.http.base.HttpBaseRequest
import com.email.sdk.http.base.RequestConnection
import com.email.sdk.json.JSONException
import com.email.sdk.provider.Account2
import com.email.sdk.utility.OAuthConfigProvider
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.currentTimeMillis
import com.soywiz.klock.DateFormat
import com.soywiz.klock.PatternDateFormat
import com.soywiz.klock.parseUtc
import com.email.sdk.mail.setup.JsonObject
import com.email.sdk.mail.statistics.event.MailStatusEvent
import statistics.StatisticsTracker

/**
 *      Objective: request access token and refresh access token for oauth authentication.
 */
class OAuthAuthenticator {
    /**
     *  for parse date in HTTP Response Headers.
     */
    private val dateFormat: PatternDateFormat = DateFormat("EEE, d MMM yyyy HH:mm:ss z")

    //region request access token
    /**
     *      Extract the http urls from a space-separated url config.
     */
    private fun extractHttpUrls(urlConfig: String?): MutableList<String> {
        val list = mutableListOf<String>()
        // For a null or empty config the list stays empty, so executeWithRetry makes no attempt
        // and throws its default IOException.
        if (StringUtils.isEmpty(urlConfig)) {
            return list
        }
        val urls = urlConfig!!.split(" ")
        for(url in urls) {
            // Only tokens starting with "http" are kept, so both http and https entries pass and
            // empty tokens from doubled spaces drop out; a config of three tokens where one lacks
            // the prefix yields two URLs.
            if (!url.startsWith("http")) {
                continue
            }
            list.add(url)
        }
        return list
    }
    /**
     *      parse HTTP Response body
     */
    private fun parseTokenResponse(result: String, email: String?, timeMillis: Long): OAuthToken? {
        return try {
            val jsonTokens = JsonObject(result)
            val accessToken = jsonTokens.optString("access_token")
            // A missing expires_in defaults to "0"; a non-numeric value makes toInt throw below,
            // and that is reported as an invalid number format.
            var expireIn =
                jsonTokens.optString("expires_in")
            if (expireIn == null) {
                expireIn = "0"
            }
            val idToken = jsonTokens.optString("id_token")
            // The user id is the email claim found in the id token, or null when none is found.
            val userId: String? = extractEmail(idToken, email)
            val refreshToken =
                jsonTokens.optString("refresh_token")
            // The server timestamp is used unless it is 0, which fetchTokens leaves when the Date
            // header could not be parsed, or -1; in those cases the local clock supplies the issue
            // time.
            OAuthToken(accessToken, refreshToken, expireIn.toInt(),
                userId, if (timeMillis != 0L && timeMillis != -1L) timeMillis else currentTimeMillis())
        } catch (jse: JSONException) {
            Logger2.error("OAuthAuthenticator", "Invalid JSON $jse")
            throw MessagingException("Invalid JSON", jse)
        } catch (nfe: NumberFormatException) {
            Logger2.error("OAuthAuthenticator", "Invalid expiration $nfe")
            throw MessagingException("Invalid number format", nfe)
        }
    }
    /**
     *      return [OAuthToken]
     */
    @Throws(MessagingException::class)
    suspend fun fetchTokens(
        params: Map<String?, String?>?,
        headers: Map<String?, String?>?, urlString: String, email: String?, isFirstParty: Boolean): OAuthToken {
        //request access for new token
        val request = HttpBaseRequest.Builder()
            .setUrl(urlString)
            .setHeaders(presentEntries(headers))
            .setBody(presentEntries(params))
            .setMethod(HttpBaseRequest.Method.POST).build()
        val connection = RequestConnection(request)
        // Connect and read timeouts are each 10000 ms, ten seconds.
        connection.setConnectTimeout(10000)
        connection.setReadTimeout(10000)
        //send request and get response
        val result = connection.sendRequest(request)
        // The Date header is read before the status is checked, so the token's issue time comes
        // from the server clock rather than the device.
        val date = connection.getHeader("Date")
        try {
            var timeMillis: Long = 0
            // A missing or unparseable Date only logs and leaves timeMillis at 0, which
            // parseTokenResponse replaces with the local time.
            try {
                timeMillis = dateFormat.parseUtc(date).unixMillisLong
            } catch (e: java.lang.Exception) {
                Logger2.error("OAuthAuthenticator", e.toString())
            }
            val responseCode = connection.fetchResponseCode()
            when (responseCode) {
                200 -> {
                    // Only status 200 yields a token, and the response body is asserted non-null
                    // here.
                    return parseTokenResponse(result!!, email, timeMillis)!!
                }
                // Client errors 400, 401 and 403 become AuthenticationFailedException; the failure
                // event is tracked only for accounts that are not first-party.
                403, 400, 401 -> {
                    Logger2.error("OAuthAuthenticator", "HTTP Authentication error getting oauth tokens for status: $responseCode")
                    if (!isFirstParty) {
                        StatisticsTracker.getInstance().track(MailStatusEvent("oauth", "fail", "gmail", "token"))
                    }
                    throw AuthenticationFailedException("Auth error getting auth token")
                }
                else -> {
                    // Any other status, including other 2xx codes, becomes a MessagingException
                    // carrying the code.
                    Logger2.error("OAuthAuthenticator", "HTTP Error getting oauth tokens for status: $responseCode")
                    if (!isFirstParty) {
                        StatisticsTracker.getInstance().track(MailStatusEvent("oauth", "fail", "gmail", "other"))
                    }
                    throw MessagingException("HTTPError $responseCode getting oauth token")
                }
            }
        } catch (e: IllegalArgumentException) {
            // An IllegalArgumentException raised inside this block is reported as an
            // authentication failure.
            Logger2.error("OAuthAuthenticator", "generate HttpUrl Connection has IllegalArgumentException:${e.message}")
            throw AuthenticationFailedException("Auth error getting auth token")
        }
    }
    /**
     * support different url of request token when first request failed.
     */
    @Throws(IOException::class, MessagingException::class)
    suspend fun <R> executeWithRetry(tag: String, urls: String?, action: FunctionWithException<String, R>): R {
        // Tries each URL in order and returns the first success. A MessagingException or
        // IOException from an earlier URL is logged and the next URL is tried, but from the last
        // URL it is rethrown as is. Other exceptions are remembered and, when no URL succeeds,
        // wrapped in an IOException. With two URLs where the first throws IllegalStateException
        // and the second a MessagingException, the MessagingException propagates.
        val requestUrls = extractHttpUrls(urls)
        // Cause reported when the URL list is empty; each exception caught by the generic branch
        // below replaces it.
        var throwable : Exception = IOException("request default ex")
        val len = requestUrls.size
        for (i in 0 until len) {
            val t = "executeRequest->$tag"
            try {
                return action.call(requestUrls[i])
            } catch (e: MessagingException) {
                Logger2.error(t, e.toString())
                if (i == len - 1) {
                    throw e
                }
            } catch (e: IOException) {
                Logger2.error(t, e.toString())
                if (i == len - 1) {
                    throw e
                }
            } catch (e: java.lang.Exception) {
                Logger2.error(t, e.toString())
                throwable = e
            }
        }
        throw IOException(throwable)
    }
    /**
     *      request token with [code] (code from redirect callback url).
     */
    @Throws(MessagingException::class)
    suspend fun requestAccessToken(clientId: String?, code: String, userName: String, protocolType: Int): OAuthToken {
        try {
            // First-party accounts use the provider config for this protocol and also send a
            // scope; other accounts use the default config without one.
            val isFirstParty = Account2.isFirstPartyAccount(protocolType)
            val params = if (isFirstParty) OAuthConfigProvider.getProviderConfig(protocolType) else OAuthConfigProvider.getDefaultConfig()
            //get key args used to config.
            val headers = HashMap<String?, String?>()
            headers.put("User-Agent", "ExampleClient/1.0")
            headers.put("Content-Type", "application/x-www-form-urlencoded")
            val postParams = HashMap<String?, String?>()
            postParams.put("code", code)
            postParams.put("client_id", params.getClientId())
            postParams.put("client_secret", params.getClientSecret())
            postParams.put("redirect_uri", params.getRedirectUri())
            postParams.put("grant_type", "authorization_code")
            postParams.put("email", userName)
            if (isFirstParty) {
                //only needed for first-party accounts
                postParams.put("scope", params.getScope())
            }
            // Each configured token URL is tried in turn with the same headers and parameters.
            return executeWithRetry("requestAccess", params.getTokenUrl(), object : FunctionWithException<String, OAuthToken> {
                override suspend fun call(uri: String): OAuthToken {
                    return fetchTokens(postParams, headers, uri, userName, isFirstParty)
                }
            })
        } catch (e: UnsupportedEncodingException) {
            Logger2.error("OAuthAuthenticator", "unsupported encoding $e")
            throw AuthenticationFailedException("Unsupported encoding", e)
        } catch (e: IOException) {
            // An IOException from the retry loop, including the case with no usable URL, is
            // wrapped in a MessagingException with code 33.
            throw MessagingException(33, e.message, e)
        }
    }
    //endregion

    //region refresh token.
    /**
     *      refresh token.
     */
    @Throws(IOException::class, MessagingException::class)
    suspend fun refreshAccessToken(mailClientType: String, refreshToken: String, protocolType: Int, userName: String): OAuthToken? {
        //Gmail returns the held token instead of requesting a new one.
        if ("Gmail" == mailClientType) {
            // On this path the refresh token, protocol and user name go unused and no request is
            // made.
            return GmailTokenHolder.getToken()
        }
        // Refresh always uses the provider config and always sends a scope, whereas
        // requestAccessToken does so only for first-party accounts.
        val params = OAuthConfigProvider.getProviderConfig(protocolType)
        val headers = HashMap<String?, String?>()
        headers.put("Content-Type", "application/x-www-form-urlencoded")

        val postParams = HashMap<String?, String?>()
        postParams.put("refresh_token", refreshToken)
        postParams.put("client_id", params.getClientId())
        postParams.put("client_secret", params.getClientSecret())
        postParams.put("grant_type", "refresh_token")
        postParams.put("email", userName)
        postParams.put("scope", params.getScope())

        //retry refresh token request.
        return executeWithRetry("requestRefresh", params.getRefreshUrl(), object : FunctionWithException<String, OAuthToken> {
            override suspend fun call(uri: String): OAuthToken {
                // Passing isFirstParty as true keeps failed refreshes out of the statistics
                // tracker.
                return fetchTokens(postParams, headers, uri, "", true)
            }
        })
    }
    //endregion

    /** The entries of a header or parameter map that have both a name and a value. */
    private fun presentEntries(map: Map<String?, String?>?): MutableMap<String, String> {
        val entries = mutableMapOf<String, String>()
        // Entries with a null key or a null value are dropped, so {a=1, b=null} gives {a=1}.
        map?.forEach { (key, value) -> if (key != null && value != null) entries[key] = value }
        return entries
    }

    /**
     * Callback that executeWithRetry runs once per URL; call receives that URL and may suspend.
     */
    interface FunctionWithException<T, R> {
        @Throws(MessagingException::class)
        suspend fun call(uri: T): R
    }

    companion object {
        /**
         * Decodes each segment of the id token and returns its email claim, if any.
         */
        fun extractEmail(idToken: String?, defaultUser: String?): String? {
            // Each dot-separated segment is tried in order as Base64-encoded JSON, and the first
            // email claim is returned. The first segment that fails to decode or parse ends the
            // search with null through the catch, so later segments are not reached.
            if (idToken == null) {
                return null
            }
            val segments = idToken.split("\\.".toRegex())
            return try {
                for (segment in segments) {
                    val base64 : ByteArray? = Base64Coder.decode(segment, 0)
                    // A null decode result is forced through !! on the next line, so it also ends
                    // in the catch and returns null.
                    val decode = if (base64 == null) null else String(base64)
                    val jsonEmail = JsonObject(decode!!)
                    if (jsonEmail.has("email")) {
                        return jsonEmail.optString("email")
                    }
                }
                null
            } catch (t: Throwable) {
                null
            }
        }
    }
}
