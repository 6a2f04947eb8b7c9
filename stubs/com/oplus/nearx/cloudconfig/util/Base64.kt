// Stand-in for the NearX cloud-config SDK's Base64 (an SDK core that no registry serves): handed on to java.util.
package com.oplus.nearx.cloudconfig.util

object Base64 {
    fun getUrlEncoder(): java.util.Base64.Encoder = java.util.Base64.getUrlEncoder()
}
