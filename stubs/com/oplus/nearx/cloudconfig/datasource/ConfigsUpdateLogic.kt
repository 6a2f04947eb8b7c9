// Stand-in for the NearX cloud-config SDK's update logic (an SDK core that no registry serves): asks the area's
// config server which configs are newer than the device's, through the app's HTTP client. This build downloads no
// package: a newer config is reported as failed to load, and the device keeps the one it holds.
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context
import com.oplus.common.Logger
import com.oplus.nearx.cloudconfig.api.AreaHost
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.oplus.nearx.cloudconfig.datasource.task.LogicDispatcher
import com.oplus.nearx.cloudconfig.impl.CloudConfigStateListener
import com.oplus.nearx.cloudconfig.retry.IRetryPolicy
import com.oplus.nearx.net.ICloudHttpClient

internal class ConfigsUpdateLogic(
    private val dirConfig: DirConfig,
    private val logger: Logger,
    private val stateListener: CloudConfigStateListener,
    private val httpClient: ICloudHttpClient,
    private val areaHost: AreaHost,
    private val retryPolicy: IRetryPolicy,
    private val checkUpdateRequest: CheckUpdateRequest,
    private val signatureKey: String,
    private val logic: ILogic
) {
    fun checkUpdate(context: Context, configIds: List<String>): Boolean {
        val dispatcher = LogicDispatcher.getInstance()
        configIds.forEach {
            dispatcher.start(it)
            stateListener.onConfigVersionChecking(it)
        }
        val items = configIds.map { CheckUpdateConfigItem(it, dirConfig.getConfigVersion(it)) }
        val response = checkUpdateRequest.checkUpdate(areaHost.getAreaCode(), items, dirConfig.version)
        if (response.error_code != 0) {
            configIds.forEach {
                dispatcher.finish(it)
                stateListener.onConfigLoadFailed(0, it, -1, IllegalStateException("check update failed: ${response.error_code}"))
            }
            return false
        }
        response.product_max_version?.let { dirConfig.version = it }
        val newer = response.item_list.filter { (it.version ?: -1) > dirConfig.getConfigVersion(it.configId ?: "") }
        configIds.filter { id -> newer.none { it.configId == id } }.forEach { dispatcher.finish(it) }
        newer.forEach {
            val configId = it.configId ?: ""
            logic.newStat(it).onStep(1)
            dispatcher.finish(configId)
            stateListener.onConfigLoadFailed(it.type ?: 0, configId, -5, IllegalStateException("no package download in this build"))
        }
        logger.i("Update", "checked $configIds, newer: $newer")
        return true
    }

    fun updateConfig(configId: String, configType: Int, configVersion: Int) {
        LogicDispatcher.getInstance().finish(configId)
        logger.i("Update", "config[$configId] type $configType is now version $configVersion")
    }
}
