/*
 * Builder for other-method requests that adds nothing beyond the shared builder fields.
 */
package com.android.email.login.okhttp.post

import com.android.email.login.okhttp.base.OkHttpRequestBuilder

class OtherRequestBuilder : OkHttpRequestBuilder<OtherRequestBuilder>()
