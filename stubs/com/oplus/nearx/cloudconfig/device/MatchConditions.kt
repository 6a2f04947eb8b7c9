// Stand-in for the NearX cloud-config SDK's device conditions (an SDK core that no registry serves): what the
// check-update request tells the server about the app and the device.
package com.oplus.nearx.cloudconfig.device

data class MatchConditions(
    val packageName: String? = null,
    val versionCode: Int? = null,
    val buildNumber: String? = null,
    val channelId: String? = null,
    val model: String? = null,
    val romVersion: String? = null,
    val androidVersion: Int? = null,
    val region: String? = null,
    val brand: String? = null,
    val osVersion: Int? = null,
    val deviceType: Int? = null,
    val processName: String? = null,
    val customParams: Map<String, String> = emptyMap()
) {
    /** The same conditions for the given app version. */
    fun withVersion(version: Int) = copy(versionCode = version)
}
