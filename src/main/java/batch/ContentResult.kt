package batch

import com.email.sdk.customUtil.sdk.Uri2

/**
 * The result of one operation of a batch: the uri of an inserted row, or the count of rows an update or
 * delete changed.
 */
class ContentResult {
    val uri: Uri2?
    val count: Int?

    constructor(uri: Uri2) {
        this.uri = uri
        this.count = null
    }

    constructor(count: Int) {
        this.uri = null
        this.count = count
    }

    override fun toString(): String = if (uri != null) "ContentResult(uri=$uri)" else "ContentResult(count=$count)"
}
