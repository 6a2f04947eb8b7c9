// Stand-in for the NearX cloud-config SDK's task dispatcher (an SDK core that no registry serves): which configs have
// an update task running.
package com.oplus.nearx.cloudconfig.datasource.task

import java.util.concurrent.ConcurrentHashMap

class LogicDispatcher private constructor() {
    private val running = ConcurrentHashMap.newKeySet<String>()

    fun isRunning(configId: String) = running.contains(configId)

    fun start(configId: String) {
        running.add(configId)
    }

    fun finish(configId: String) {
        running.remove(configId)
    }

    companion object {
        private val INSTANCE = LogicDispatcher()

        fun getInstance() = INSTANCE
    }
}
