// Stand-in for the NearX cloud-config SDK's observable source (an SDK core that no registry serves).
package com.oplus.nearx.cloudconfig.observable

/** Starts the emissions of an Observable towards one subscriber. */
internal fun interface OnSubscribe<T> {
    fun call(subscriber: (T) -> Unit)
}
