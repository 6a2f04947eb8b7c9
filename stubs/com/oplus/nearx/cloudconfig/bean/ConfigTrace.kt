// Stand-in for the NearX cloud-config SDK's config trace (an SDK core that no registry serves): where one config
// stands (type, version, path, status) and who hears when its status changes.
package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.cloudconfig.datasource.DirConfig
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class ConfigTrace(
    val filePath: DirConfig,
    val configId: String,
    var configType: Int = 0,
    var configVersion: Int = -1,
    var isHardCoded: Boolean = false,
    loaded: Boolean = false
) {
    var isLoaded = loaded
    var path = ""
    var step = 0
    private var lastStatus = 0
    private val observers = CopyOnWriteArrayList<(Int) -> Unit>()

    var status = 0
        set(value) {
            lastStatus = field
            field = value
            observers.forEach { it(value) }
        }

    /** No local copy yet, so the config is worth asking for. */
    val needUpdate: Boolean
        get() = !isLocalReady(status)

    fun registerObserver(observer: (Int) -> Unit) {
        if (!observers.contains(observer)) observers.add(observer)
    }

    fun unregisterObserver(observer: (Int) -> Unit) {
        observers.remove(observer)
    }

    /** True when the local copy came or went with this status. */
    fun isStateChanged(state: Int) = isLocalReady(state) != isLocalReady(lastStatus)

    fun onConfigStateChanged(configId: String, state: Int, file: File) {
        if (configId == this.configId) {
            path = file.path
            status = state
        }
    }

    fun stateString(withStep: Boolean = false) =
        "Trace[$configId, type $configType, version $configVersion, status $status" + (if (withStep) ", step $step]" else "]")
}
