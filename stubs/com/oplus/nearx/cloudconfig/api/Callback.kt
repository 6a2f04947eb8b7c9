// Stand-in for the NearX cloud-config SDK's result callback (an SDK core that no registry serves).
package com.oplus.nearx.cloudconfig.api

interface Callback<T> {
    fun onResult(result: T)

    fun onFailure(t: Throwable)
}
