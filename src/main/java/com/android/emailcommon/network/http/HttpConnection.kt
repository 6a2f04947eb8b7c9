/*
 * Builds and runs Exchange ActiveSync HTTP requests for one account and its host settings. get,
 * options and post each assemble an HttpUriParams with an auth header from buildAuthHeader, user
 * agent and timeouts, then open an HttpURLConnection through the cached connection manager's
 * socket factory. execute turns such a connection into an HttpResponse. execute and stop share
 * activeConnection, stopped and stopState under the instance lock, so another thread can abort a
 * request in flight. The device id used in command URLs is cached once for all instances.
 */
package com.android.emailcommon.network.http

import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Base64

import androidx.annotation.VisibleForTesting

import com.android.email.EmailApplication
import com.android.email.mail.internet.AuthenticationCache
import com.android.email.utils.LogUtils
import com.android.emailcommon.Device
import com.android.emailcommon.provider.Account
import com.android.emailcommon.provider.HostAuth
import com.android.emailcommon.utility.Utility
import com.android.exchange.Eas

import java.io.IOException
import java.net.HttpURLConnection
import java.security.cert.CertificateException

/**
 * HttpConnection provides basic support for HTTP operations (GET, POST, OPTIONS)
 */
class HttpConnection(private val account: Account, private val hostAuth: HostAuth) {

	/**
	 * Numeric ActiveSync version sent in the MS-ASProtocolVersion header; set by
	 * setProtocolVersion during construction.
	 */
	var protocolVersion = 0.0
		private set

	/**
	 * True when the last string passed to setProtocolVersion was non-null, even if it was empty
	 * and the default was used.
	 */
	var isProtocolVersionSet: Boolean = false
		private set

	/**
	 * Connection currently being executed, kept so stop can disconnect it from another thread.
	 */
	private var activeConnection: HttpURLConnection? = null
	/**
	 * Set by stop. The next execute clears it and fails instead of connecting, so a stop that
	 * arrives while idle cancels the following request.
	 */
	private var stopped: Boolean = false
	private var connectionManager: HttpConnectionManager? = null
	/**
	 * Last accepted stop reason (1 to 3); reset to 0 only after execute succeeds.
	 */
	var stopState: Int = 0
		private set
	private val baseUrl: String
		get() = HttpConnectionManager.getScheme(hostAuth) + "://" + hostAuth.address + "/Microsoft-Server-ActiveSync"

	private val connectManager: HttpConnectionManager
		get() {
			// Looked up from the shared cache on every access, so a manager removed by setHost is
			// replaced on the next request; the field only remembers the last one seen.
			val manager = HttpConnectionCache.getInstance().getConnectionManager(hostAuth)
			if (connectionManager != manager) connectionManager = manager
			return manager
		}

	private val queryParams: String
		get() {
			// The device id lives in the companion, so the first lookup serves every connection.
			// If the lookup fails or yields null, the id becomes "0" for the rest of the process.
			if (deviceId == null) {
				try {
					val app = EmailApplication.getInstance()
					deviceId = Device.getDeviceId(app)
				} catch (e: IOException) {
					LogUtils.error(LOG_TAG, "Could not get device id : " + e.message)
				}

				if (deviceId == null) {
					deviceId = "0"
					LogUtils.error(LOG_TAG, "Could not get device id, defaulting to '0'")
				}
			}
			// Yields e.g. "&User=jo%40host&DeviceId=abc&DeviceType=Android"; the login is
			// URI-encoded but the device id is appended as is.
			val sb = StringBuilder()
			sb.append("&User=")
			sb.append(Uri.encode(hostAuth.login))
			sb.append("&DeviceId=")
			sb.append(deviceId)
			sb.append("&DeviceType=Android")
			return sb.toString()
		}

	val userAgent: String
		get() = USER_AGENT

	init {
		this.setProtocolVersion(account.protocolVersion)
	}

	/**
	 * Execute a single POST/GET
	 *
	 * @return the HttpResponse
	 * @throws IOException
	 */
	@Throws(IOException::class, CertificateException::class)
	fun execute(req: HttpURLConnection): HttpResponse {
		LogUtils.debug(LOG_TAG, "EasConnection about to make request")
		// The stop check and publishing activeConnection share one lock with stop, so a stop
		// either reaches this request or is seen before it starts.
		synchronized(this) {
			// If we're stopped, don't try to start this up...
			if (stopped) {
				stopped = false
				throw IOException("Command was stopped before POST")
			}
			activeConnection = req
		}

		val res: HttpResponse
		try {
			val cm = connectManager
			res = HttpResponse.fromConnection(cm, req)

			LogUtils.debug(LOG_TAG, "EasConnection EasResponse finish post!")
		} catch (e: Throwable) {
			synchronized(this) {
				activeConnection = null
			}
			throw e
		}
		synchronized(this) {
			activeConnection = null
			stopState = 0
		}
		return res
	}

	@VisibleForTesting
	fun buildAuthHeader(): String {
		// Any exception from token retrieval is caught here and logged, so a failed lookup falls
		// back to Basic auth rather than aborting the request.
		val tokenResult = runCatching {
			AuthenticationCache.getInstance().retrieveAccessToken(
				EmailApplication.getInstance().applicationContext,
				account
			)
		}
		tokenResult.exceptionOrNull()?.let {
			LogUtils.debugThrowable(
				LOG_TAG, it, "Retrieve access token failed while make auth string for "
						+ LogUtils.anonymizeAccount(account.emailAddress)
			)
		}

		val accessToken = tokenResult.getOrNull()
		if (!accessToken.isNullOrEmpty()) return "Bearer $accessToken"

		LogUtils.debug(
			LOG_TAG, ("Use basic auth by illegal accessToken("
					+ accessToken + ") for " + LogUtils.anonymizeAccount(account.emailAddress))
		)
		// Basic credentials are "login:password" Base64-encoded with NO_WRAP, so the header value
		// stays on one line.
		return StringBuilder("Basic ").apply {
			val data = "${hostAuth.login}:${hostAuth.password}".toByteArray()
			append(Base64.encodeToString(data, Base64.NO_WRAP))
		}.toString()
	}

	@Throws(IOException::class, CertificateException::class)
	fun get(uriString: String): HttpURLConnection? {
		// GET sends the protocol version and accepts gzip; options omits both and always targets
		// the bare base URL.
		val c = HttpUriParams(uriString).apply {
			addHeader("Authorization", buildAuthHeader())
			addHeader("MS-ASProtocolVersion", protocolVersion.toString())
			addHeader("User-Agent", USER_AGENT)
			addHeader("Accept-Encoding", "gzip")
			addHeader("Connection", "Keep-Alive")
			setRequestMethod("GET")
			setConnectTimeout(20000)
			setReadTimeout(60000)
		}
		return c.openConnection(connectManager.getSocketFactory(hostAuth))
	}

	@Throws(IOException::class, CertificateException::class)
	fun options(): HttpURLConnection? {
		val c = HttpUriParams(baseUrl).apply {
			addHeader("Authorization", buildAuthHeader())
			addHeader("User-Agent", USER_AGENT)
			addHeader("Connection", "Keep-Alive")
			setRequestMethod("OPTIONS")
			setConnectTimeout(20000)
			setReadTimeout(60000)
		}
		return c.openConnection(connectManager.getSocketFactory(hostAuth))
	}

	/**
	 * Issues an HTTP POST request
	 */
	@Throws(IOException::class, CertificateException::class)
	fun post(uriString: String, body: ByteArray?, contentType: String?, readTimeout: Long, dialogDrive: Boolean): HttpURLConnection? {
		val c = HttpUriParams(uriString).apply {
			addHeader("Authorization", buildAuthHeader())
			addHeader("MS-ASProtocolVersion", protocolVersion.toString())
			addHeader("User-Agent", USER_AGENT)
			addHeader("Accept-Encoding", "gzip")
			addHeader("Connection", "Keep-Alive")
			contentType?.let {
				addHeader("Content-Type", it)
			}
			body?.let {
				addHeader("Content-Length", it.size.toString())
			}
			// The policy key is read from the securitySyncKey column of this account's row; an
			// account id of -1 skips the query and sends "0".
			if (dialogDrive) {
				val policyKey = if (account.id == -1L) null
				else Utility.getFirstRowString(
					EmailApplication.getInstance(),
					ContentUris.withAppendedId(Account.CONTENT_URI, account.id),
					policyProjection,
					null /* selection */,
					null /* selectionArgs */,
					null /* sortOrder */,
					POLICY_KEY_COLUMN
				)
				// If we have no policy key, then a key of "0" must be provided to opt in
				if (policyKey.isNullOrEmpty()) {
					addHeader("X-MS-PolicyKey", "0")
				} else {
					addHeader("X-MS-PolicyKey", policyKey)
				}
			}
			setRequestMethod("POST")
			setConnectTimeout(20000)
			setReadTimeout(readTimeout.toInt())
			setRequestBody(body)
		}
		return c.openConnection(connectManager.getSocketFactory(hostAuth))
	}

	/**
	 * Make the URL used as the prefix for all Exchange ActiveSync operations.
	 */
	fun buildCommandUrl(cmd: String?) = StringBuilder(baseUrl).apply {
		// With a null command only the base URL is returned; otherwise e.g. "Sync" yields base +
		// "?Cmd=Sync" followed by the user and device parameters.
		if (cmd != null) {
			append("?Cmd=")
			append(cmd)
			append(queryParams)
		}
	}.toString()

	/**
	 * The new address is always set in memory; only a saved host record also drops its cached
	 * connection manager and writes the address to the provider.
	 */
	fun setHost(host: String?) {
		hostAuth.address = host
		if (hostAuth.isSaved()) {
			HttpConnectionCache.getInstance().removeConnectionManager(hostAuth)
			val hostUpdate = ContentValues(1).apply { put("address", host) }
			hostAuth.update(EmailApplication.getInstance(), hostUpdate)
		}
	}

	/**
	 * Returns true without any work when no client certificate alias is set, and false only on a
	 * CertificateException during registration.
	 */
	fun registerClientCert(): Boolean {
		hostAuth.clientCertAlias ?: return true
		try {
			connectManager.registerClientCert(hostAuth)
		} catch (e: CertificateException) {
			val message = "CertificateException while registerClientCert : ${e.message}."
			LogUtils.debug(LOG_TAG, message)
			return false
		}
		return true
	}

	/**
	 * Null or empty input falls back to "2.5". The result tells whether the parsed number changed,
	 * so calling twice with the same string returns false the second time.
	 */
	fun setProtocolVersion(protocolVersionString: String?): Boolean {
		isProtocolVersionSet = protocolVersionString != null

		val newProtocolVersionString = protocolVersionString.takeIf {
			!TextUtils.isEmpty(it)
		} ?: DEFAULT_PROTOCOL_VERSION_STRING
		val oldProtocolVersion = protocolVersion
		protocolVersion = Eas.getProtocolVersionDouble(newProtocolVersionString)

		LogUtils.debug(
			LOG_TAG, "protocolVersionString->"
					+ protocolVersionString + ";oldProtocolVersion->"
					+ oldProtocolVersion + ";mProtocolVersion->"
					+ protocolVersion
		)
		return (oldProtocolVersion != protocolVersion)
	}

	/**
	 * Stop the operation now for a reason from 1 to 3 (must call from a different thread)
	 */
	@Synchronized
	fun stop(reason: Int) {
		// Reasons outside 1..3 are ignored entirely; a valid one disconnects any request in flight
		// and marks the instance stopped.
		if (reason in 1..3) {
			activeConnection?.let {
				it.disconnect()
				activeConnection = null
			}
			stopState = reason
			stopped = true
		}
	}

	companion object {
		private const val LOG_TAG = "EasConnection"
		private val USER_AGENT = "Android/${Build.VERSION.RELEASE}-EAS-2.0"
		private const val DEFAULT_PROTOCOL_VERSION_STRING = "2.5"
		private var deviceId: String? = null
		private const val POLICY_KEY_COLUMN = 0
		/**
		 * Projection for the policy-key lookup in post, read at index POLICY_KEY_COLUMN.
		 */
		private val policyProjection = arrayOf("securitySyncKey")
	}
}
