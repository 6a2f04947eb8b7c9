package com.android.emailcommon.network.http

import android.net.Uri
import android.text.TextUtils

import com.android.email.utils.LogUtils

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.zip.GZIPInputStream

/**
 * HttpResponse is a thin wrapper over an HttpURLConnection that exposes the integer HTTP status
 * code of the response together with its body stream.
 *
 * Errors while connecting cause an IOException in
 * [com.android.emailcommon.network.http.HttpResponse.fromConnection].
 */
class HttpResponse private constructor(
	private val connection: HttpURLConnection,
	private var stream: InputStream?,
	val contentLength: Int,
	val responseCode: Int,
	val isAuthFailed: Boolean
) {
	// Every response starts out open, so close() closes its stream and disconnects.
	private var closed = false

	companion object {
		@Throws(IOException::class)
		fun fromConnection(cacheManager: HttpConnectionManager?, connection: HttpURLConnection)
				: HttpResponse {
			connection.connect()
			val responseCode = connection.responseCode
			val responseMsg = connection.responseMessage
			LogUtils.debug(
				"EasResponse", "fromHttpRequest url:" + connection.url + " ; responseCode:"
						+ responseCode + " ; responseMsg:" + responseMsg)

			// Non-200 bodies come from errorStream, which can be null.
			val inputStream = when {
				responseCode == 200 -> connection.inputStream
				else -> connection.errorStream
			}

			// Both 403 and 401 count as an auth failure and are reported as 401,
			// subject to the connection manager's check against the current time
			val authFailed = (responseCode == 403) or
					(responseCode == 401)
			// With no manager the offset counts as in tolerance. Out of tolerance, 401/403 keep
			// their own code and isAuthFailed stays false.
			val isOffsetInTolerance = cacheManager?.isTimeOffsetInTolerance(System.currentTimeMillis()) ?: true

			return HttpResponse(
				connection, inputStream, connection.contentLength,
				if (authFailed and isOffsetInTolerance) 401
				else responseCode,
				authFailed and isOffsetInTolerance
			)
		}
	}

	fun close() {
		if (!closed) {
			try {
				stream?.close()
			} catch (e: IOException) {
				LogUtils.warn("EasResponse", "IOException while close InputStream ${e.message}.")
			}

			connection.disconnect()
			closed = true
		}
	}

	fun getHeader(name: String?): String? {
		return connection.getHeaderField(name)
	}

	/**
	 * When the gzip header cannot be read, the failure is logged and the stream is returned
	 * unwrapped.
	 */
	fun getInputStream(): InputStream? {
		try {
			if (connection.getHeaderField("Content-Encoding").let {
					!TextUtils.isEmpty(it) && it.equals("gzip", ignoreCase = true)
				}) {
				stream = GZIPInputStream(stream)
			}
		} catch (e: IOException) {
			LogUtils.debug("EasResponse", "getInputStream IOException ${e.message}")
		} catch (e: IllegalStateException) {
			LogUtils.debug("EasResponse", "getInputStream IllegalStateException ${e.message}")
		}
		return stream
	}

	fun getRedirectHost(): String? {
		// Returns null when the header is absent or the location has no host part.
		return getHeader("X-MS-Location")?.let { location ->
			Uri.parse(location).host
		}
	}

	fun isEmptyBody() = contentLength == 0

	fun isForbidden() = responseCode == 403

	fun isServerError() = responseCode == 500

	// Need to provision when the response code is forbidden, too.
	fun isProvisioningRequired() = (responseCode == 449) or
			isForbidden()

	fun isUnavailableForLegalReasons() =
		responseCode == 451

	fun isServiceUnavailable() = responseCode == 503

	fun isSuccess() = responseCode == 200

	fun isUnauthorized() = responseCode == 401
}
