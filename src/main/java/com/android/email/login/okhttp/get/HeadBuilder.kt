/*
 * Reuses GetBuilder's fields but builds an OtherRequest with method HEAD and no body; url is
 * passed without query parameters appended.
 */
package com.android.email.login.okhttp.get

import com.android.email.login.okhttp.base.OkHttpRequestCall
import com.android.email.login.okhttp.post.OtherRequest

class HeadBuilder : GetBuilder() {
    override fun build(): OkHttpRequestCall {
        return OtherRequest(null, null, "HEAD", url, tag, headers, params, id).buildCall()
    }
}
