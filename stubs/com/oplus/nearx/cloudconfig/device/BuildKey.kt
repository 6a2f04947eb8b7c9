// Stand-in for the NearX cloud-config SDK's controller key (an SDK core that no registry serves): one controller per
// product and area.
package com.oplus.nearx.cloudconfig.device

data class BuildKey(val productId: String, val areaCode: String)
