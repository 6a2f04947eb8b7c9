/*
 * Coordinates where configuration data comes from. Bundled hard-coded sources are unpacked into
 * local storage, stored configs are read back from the config directory, and remote updates go
 * through a lazily built ConfigsUpdateLogic. Each step reports progress to the shared
 * CloudConfigStateListener, whose tracked config ids also feed update requests and failure
 * reports. The class also acts as the ILogic handed to the update logic for stats and exceptions.
 * As the Callback, it passes loaded ConfigData back into that logic.
 */
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.AreaHost
import com.oplus.nearx.cloudconfig.api.Callback
import com.oplus.nearx.cloudconfig.api.IHardcodeSources
import com.oplus.nearx.cloudconfig.bean.ConfigData
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.datasource.task.DatabaseHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.FileHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.LocalSourceCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.LogicDispatcher
import com.oplus.nearx.cloudconfig.datasource.task.PluginFileHandlerCloudTask
import com.oplus.nearx.cloudconfig.device.MatchConditions
import com.oplus.nearx.cloudconfig.impl.CloudConfigStateListener
import com.oplus.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.oplus.nearx.cloudconfig.retry.IRetryPolicy
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.nearx.cloudconfig.util.isNetworkAvailable
import com.oplus.nearx.env.ConstEnv
import com.oplus.nearx.net.ICloudHttpClient
import java.io.ByteArrayInputStream
import java.util.concurrent.CopyOnWriteArrayList

internal class DataSourceManager(
    private val cloudConfigCtrl: CloudConfigCtrl,
    private val productId: String,
    private val version: Int,
    private val dirConfig: DirConfig,
    private val matchConditions: MatchConditions,
    val stateListener: CloudConfigStateListener
) : Callback<ConfigData>, ILogic {

    /**
     * This is built on first use and then reused. It stays null when no AreaHost service is
     * registered, which makes requestUpdate return false and turns checkConfigUpdate and onResult
     * into no-ops.
     */
    private val configsLogic: Lazy<ConfigsUpdateLogic?> = lazy {

        // A missing HTTP client or retry policy service falls back to a default, but a missing
        // AreaHost does not.
        var httpClient = cloudConfigCtrl.getService(ICloudHttpClient::class.java) ?: ICloudHttpClient.defaultClient()

        val areaHost = cloudConfigCtrl.getService(AreaHost::class.java)

        val retryPolicy = cloudConfigCtrl.getService(IRetryPolicy::class.java) ?: DefaultRetryPolicy()

        if (areaHost != null) {
            ConfigsUpdateLogic(dirConfig, cloudConfigCtrl.logger, stateListener,
                    httpClient, areaHost, retryPolicy,
                    CheckUpdateRequest(httpClient, cloudConfigCtrl.logger, productId,
                            matchConditions),
                    signatureKey(), this)
        } else {
            null
        }
    }

    /**
     * 将内置数据复制到本地，并加载本地配置
     */
    fun validateLocalConfigs(
        context: Context,
        localConfigs: List<IHardcodeSources>,
        defaultConfigs: List<String>,
        callback: (List<ConfigData>, () -> Unit) -> Unit) {


        //将指定的写入暗码的配置ID添加到状态机中
        stateListener.onConfigBuild(defaultConfigs)

        // Bundled sources are copied before stored configs are loaded, so the load below also sees
        // what was just unpacked.
        val newConfigList = copyAssetsConfigs(context, localConfigs)
        stateListener.onHardCodedConfigLoaded(newConfigList)


        val localConfigItems = loadLocalConfigs()

        // The caller gets the loaded list plus a function and decides when to run it; the
        // cache-loaded state is reported only when that function is called.
        callback(localConfigItems) {
            stateListener.onCacheConfigLoaded(localConfigItems)

        }

    }

    private fun loadLocalConfigs(): List<ConfigData> {
        var newConfigList: List<ConfigData>
        logMessage("start checkout local configFiles and do merge when duplicated.", "DataSource")
        try {
            // Any exception while reading stored configs yields an empty list, so startup
            // continues without cached data; the error is passed to the controller's handler.
            newConfigList = dirConfig.loadConfigFiles()

        } catch (e: Exception) {
            newConfigList = CopyOnWriteArrayList()
            logMessage("checkUpdateRequest failed, reason is $e", "Request")
            cloudConfigCtrl.handleException(e.message ?: "", e)
        }

        logMessage("refresh local configs and newConfigList is $newConfigList", "DataSource")


        return newConfigList
    }


    /**
     * Each source is handled inside its own try, so one broken source is logged and reported
     * without stopping the rest. Only sources that pass LocalSourceCloudTask end up in the
     * returned list.
     */
    private fun copyAssetsConfigs(context: Context, localConfigs: List<IHardcodeSources>): List<ConfigData> {
        val res = CopyOnWriteArrayList<ConfigData>()
        localConfigs.forEach {
            try {
                // The whole source is loaded into memory, checked with the signature key, and
                // looked up in the listener for its trace by config id.
                val localSourceTask = LocalSourceCloudTask(dirConfig, ByteArrayInputStream(it.load()), signatureKey(),
                    ::trace
                )
                val processRet = localSourceTask.process()
                if (processRet.isSuccess) {
                    // Type 1 goes to the database handler, type 2 to the file handler and type 3
                    // to the plugin handler. Any other type is not copied, yet its data is still
                    // added to the result below.
                    when (processRet.configData?.configType) {
                        2 -> {
                            //copy 到文件
                            logMessage("Local unzip ConfigItem[" + processRet.configData?.configId + "] and copy to file dir: " + processRet, "Asset")
                            FileHandleCloudTask(dirConfig, processRet, null).process()
                        }
                        1 -> {
                            //拷贝到数据库
                            logMessage("Local unzip ConfigItem[" + processRet.configData?.configId + "] and copy to database dir: " + processRet, "Asset")
                            DatabaseHandleCloudTask(dirConfig, processRet, null).process()
                        }
                        3 -> {
                            //拷贝至Plugin
                            logMessage("Local unzip ConfigItem[" + processRet.configData?.configId + "] and copy to ZipFile dir: " + processRet, "Asset")
                            PluginFileHandlerCloudTask(dirConfig, processRet, null).process()
                        }
                    }

                    processRet.configData?.let { res.add(it) }
                } else {
                    logMessage("Local ConfigItem[" + processRet.configData?.configId + "] ," + processRet + " taskName:LocalSourceCloudTask "  + "checkFileFailed", "Asset")
                }
            } catch (e: Exception) {
                logMessage("copy default assetConfigs failed: $e", "Asset")
                cloudConfigCtrl.handleException(e.message ?: "copy default assetConfigs failed: ", e)
            }
        }
        return res
    }


    /**
     * Every config id the listener tracks is marked failed with code -4 and the same exception
     * message. A null id is only logged.
     */
    fun failUnrefreshedConfigs() {
        stateListener.getConfigIds()
                .forEach { configId ->
                    if (configId != null) {
                        val uselessException = IllegalStateException("request configs failed " +
                                "[timeInterval or network Useless] when checking update..")
                        stateListener.onConfigLoadFailed(0, configId, -4, uselessException)
                    } else {
                        logMessage("Exception State checkingList[] configId:${configId} is null ", "DataSource")
                    }
                }

    }

    /**
     * 请求配置更新
     *
     * @param context
     */
    fun requestUpdate(context: Context, keyList: List<String>): Boolean {

        // Requested keys are merged with the tracked ids, and duplicates are removed before
        // sending. For example, ["a","b"] plus ["b","c"] requests ["a","b","c"].
        val updateList = keyList + stateListener.getConfigIds()

        val isNetWorkAvailable = isNetworkAvailable(context)

        logMessage("正在请求更新 方法：checkUpdate  网路状态 ： " + "$isNetWorkAvailable   ", "DataSource")

        // False is returned for an empty list, no network, or no update logic.
        if (updateList.isNotEmpty() && isNetWorkAvailable) {
            return getConfigsUpdateLogic()?.checkUpdate(context, updateList.distinct()) ?: false
        }
        return false
    }

    private fun getConfigsUpdateLogic(): ConfigsUpdateLogic? {


        return configsLogic.value
    }


    fun checkConfigUpdate(context: Context, configId: String, doRefresh: Boolean) {

        val cts = dirConfig.getConfigVersion(configId)
        // This acts only when the config has no stored version (0 or less) and no task for it is
        // running in LogicDispatcher. Otherwise it returns without doing anything.
        if (cts <= 0 && !LogicDispatcher.getInstance().isRunning(configId)) {
            if (doRefresh) {
                getConfigsUpdateLogic()?.checkUpdate(context, listOf(configId))
                return
            } else {
                // Without a refresh, a config that has no local version is reported failed at once
                // with code -4.
                val tryRefresh = IllegalStateException("request configs failed " +
                        "[timeInterval or network Useless] when checking update..")
                stateListener.onConfigLoadFailed(0,
                        configId, -4,
                        tryRefresh)
                return
            }
        }
    }

    companion object {}


    /**
     * Missing item fields default to an empty id, type 0 and version -1, and stat log lines are
     * tagged "TASK".
     */
    override fun newStat(configItem: UpdateConfigItem): TaskStat {
        return TaskStat.create(version, productId, configItem.configId ?: "", configItem.type ?: 0, configItem.version ?: -1,
                matchConditions.packageName, matchConditions.processName, cloudConfigCtrl, stateListener) { logMessage(it, "TASK") }
    }

    override fun handleException(msg: String, throwable: Throwable) {
        cloudConfigCtrl.handleException(msg, throwable)
    }

    override fun recordStat(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        // The stats map is copied into a mutable map, as the controller's recordStat receives one.
        cloudConfigCtrl.recordStat(context, categoryId, eventId, map.toMutableMap())
    }

    private fun signatureKey() = ConstEnv.getSignatureKey(cloudConfigCtrl)

    private fun logMessage(message: Any, subTag: String) {
        cloudConfigCtrl.logger.i(subTag, message.toString())
    }

    /**
     * Each loaded config's id, type and version are passed to the update logic; nothing happens if
     * that logic was never created.
     */
    override fun onResult(result: ConfigData) {

        getConfigsUpdateLogic()?.updateConfig(result.configId, result.configType, result.configVersion)

    }

    override fun onFailure(t: Throwable) {
        // A failure is only logged; no state is reported to the listener.
        logMessage("on config Data loaded failure: $t", "DataSource")
    }

    /**
     * This is passed as a function reference to LocalSourceCloudTask so it can look up the
     * listener's trace for each config id.
     */
    private fun trace(configId: String) = stateListener.getTrace(configId)


}
