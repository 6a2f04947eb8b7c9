// Stand-in for the NearX cloud-config SDK's error receiver (an SDK core that no registry serves).
package com.oplus.nearx.cloudconfig.observable

internal interface OnErrorSubscriber {
    fun onError(e: Throwable)
}
