// Stand-in for the NearX cloud-config SDK's config states (an SDK core that no registry serves): what a trace's
// status says. 0 new, 1 read from the device, 10 checking, 40 loading, 101 updated, -8 updated with nothing, 200
// failed. A failed update leaves the device's copy in use.
package com.oplus.nearx.cloudconfig.bean

fun isLocalReady(state: Int) = state == 1 || state == 101 || state == 200

fun isLoaded(state: Int) = state == 1 || state == 101 || state == -8

fun isUpdated(state: Int) = state == 101 || state == -8

fun isFailed(state: Int) = state == 200

fun Int.isRetryState() = this == 10 || this == 40

fun Int.isFailedState() = isFailed(this)
