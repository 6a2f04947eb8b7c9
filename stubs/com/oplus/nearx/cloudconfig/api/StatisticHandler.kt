// Stand-in for the NearX cloud-config SDK's statistics service (an SDK core that no registry serves): records an
// event of the SDK where the app registers one.
package com.oplus.nearx.cloudconfig.api

import android.content.Context

interface StatisticHandler {
    fun record(context: Context, appId: Int, categoryId: String, eventId: String, map: Map<String, String>)
}
