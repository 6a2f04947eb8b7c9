// Stand-in for the NearX cloud-config SDK's exception handler (an SDK core that no registry serves).
package com.oplus.nearx.cloudconfig.api

interface ExceptionHandler {
    fun handleException(msg: String, throwable: Throwable)
}
