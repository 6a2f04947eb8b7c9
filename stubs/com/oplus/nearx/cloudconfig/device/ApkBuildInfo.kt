// Stand-in for the NearX cloud-config SDK's app build info (an SDK core that no registry serves): the channel and
// build the check-update request names.
package com.oplus.nearx.cloudconfig.device

class ApkBuildInfo(val channelId: String = "", val buildNumber: String = "")
