// Stand-in for the NearX cloud-config SDK's area host (an SDK core that no registry serves): names the area whose
// config server a product asks.
package com.oplus.nearx.cloudconfig.api

interface AreaHost {
    fun getAreaCode(): String
}
