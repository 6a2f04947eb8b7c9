// Stand-in for the NearX cloud-config SDK's task statistics (an SDK core that no registry serves): what one update
// task of one config did, kept on the device and written to the log.
package com.oplus.nearx.cloudconfig.stat

import com.oplus.nearx.cloudconfig.api.IConfigStateListener
import com.oplus.nearx.cloudconfig.api.ICloudConfig

class TaskStat(
    val productVersion: Int,
    val productId: String,
    val configId: String,
    val configType: Int,
    val configVersion: Int,
    val packageName: String?,
    val processName: String?,
    val cloudConfig: ICloudConfig?,
    val stateListener: IConfigStateListener?,
    private val log: (String) -> Unit
) {
    var step = 0
        private set

    fun onStep(step: Int) {
        this.step = step
        log("config[$configId] version $configVersion: step $step")
    }

    companion object {
        fun create(
            productVersion: Int, productId: String, configId: String, configType: Int, configVersion: Int,
            packageName: String?, processName: String?, cloudConfig: ICloudConfig?, stateListener: IConfigStateListener?,
            log: (String) -> Unit
        ) = TaskStat(productVersion, productId, configId, configType, configVersion, packageName, processName, cloudConfig,
            stateListener, log)
    }
}
