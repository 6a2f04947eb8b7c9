// Stand-in for the NearX cloud-config SDK's retry policy (an SDK core that no registry serves): when a failed update
// is asked for again.
package com.oplus.nearx.cloudconfig.retry

import android.content.Context
import com.oplus.nearx.cloudconfig.CloudConfigCtrl

interface IRetryPolicy {
    fun applyRetry(ctrl: CloudConfigCtrl, context: Context, conditions: Map<String, String>)
}
