// Stand-in for the NearX cloud-config SDK's default retry policy (an SDK core that no registry serves): asks again
// on the controller's next update check, with nothing scheduled of its own.
package com.oplus.nearx.cloudconfig.retry

import android.content.Context
import com.oplus.nearx.cloudconfig.CloudConfigCtrl

class DefaultRetryPolicy : IRetryPolicy {
    override fun applyRetry(ctrl: CloudConfigCtrl, context: Context, conditions: Map<String, String>) {}
}
