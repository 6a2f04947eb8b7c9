// Stand-in for the NearX cloud-config SDK's area code (an SDK core that no registry serves): the region whose config
// a product reads.
package com.oplus.nearx.cloudconfig.api

enum class AreaCode {
    CN, SEA, SA, EU
}
