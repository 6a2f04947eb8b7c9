// Stand-in for the NearX cloud-config SDK's config-facing interface (an SDK core that no registry serves).
package com.oplus.nearx.cloudconfig.api

import android.content.Context

interface ICloudConfig : ExceptionHandler {
    fun isDebugMode(): Boolean

    /** The product id and its config version. */
    fun getProductInfo(): Pair<String, Int>

    fun recordStat(context: Context, categoryId: String, eventId: String, map: MutableMap<String, String>)
}
