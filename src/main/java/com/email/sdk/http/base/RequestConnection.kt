package com.email.sdk.http.base

import com.email.sdk.utility.HttpURLConnection

/**
 * The connection of one request to its url: a GET carries the request's body as its query, a POST sends it as a form.
 */
class RequestConnection(request: HttpBaseRequest) : BaseConnection() {
    private val connection = HttpURLConnection(
        if (request.method == HttpBaseRequest.Method.GET) appendQueryParams(request.url ?: "", request.body)
        else request.url ?: ""
    )

    override fun getUrlConnection(): HttpURLConnection = connection
}
