// Stand-in for the NearX cloud-config SDK's statistics hook (an SDK core that no registry serves).
package com.oplus.nearx.cloudconfig.api

import android.content.Context

interface StatHandler {
    fun recordStat(context: Context, categoryId: String, eventId: String, map: Map<String, String>)
}
