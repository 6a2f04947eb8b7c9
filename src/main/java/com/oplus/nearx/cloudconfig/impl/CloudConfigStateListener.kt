/*
 * Tracks each cloud config id's state in a ConfigTrace and relays every state callback to the
 * registered listeners. The update, version-check, loading, cache and hard-coded callbacks create
 * a trace for an id that has none, then set its fields and status, then forward the call to a copy
 * of the listener list. Update and failure callbacks also report to the DataSourceManager. logger,
 * dataSourceManager and dirConfig must be assigned before any callback runs.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.common.Logger
import com.oplus.nearx.cloudconfig.api.IConfigStateListener
import com.oplus.nearx.cloudconfig.bean.ConfigData
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.datasource.DataSourceManager
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class CloudConfigStateListener : IConfigStateListener {
    /**
     * Each dispatch iterates a toList() copy, so changes to this list during a dispatch only apply
     * from the next callback.
     */
    private val listeners = CopyOnWriteArrayList<IConfigStateListener>()

    /**
     * One trace per config id, created lazily by getTrace or the callbacks below; nothing here
     * removes entries.
     */
    private val configTraces = ConcurrentHashMap<String, ConfigTrace>()

    /**
     * Ids reported by onConfigBuild, in arrival order; traces created later take their loaded flag
     * from this list.
     */
    private val loadedConfigIds = CopyOnWriteArrayList<String>()

    /**
     * logInfo and logWarning use this, so reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var logger: Logger
    lateinit var dataSourceManager: DataSourceManager
    lateinit var dirConfig: DirConfig

    private fun logInfo(msg: String) = logger.i("ConfigState", msg)
    private fun logWarning(msg: String) = logger.w("ConfigState", msg)


    /**
     * Loaded ids come first, then traced ids that are not loaded: loaded [a, b] and traces {b, c}
     * give [a, b, c]. With no traces it returns loadedConfigIds itself, not a copy.
     */
    fun getConfigIds(): List<String> {
        return if (configTraces.isNotEmpty()) {
            loadedConfigIds + configTraces.keys.filter { it !in loadedConfigIds }
        } else {
            loadedConfigIds
        }
    }

    fun getTrace(configId: String): ConfigTrace {
        var configTrace = configTraces[configId]
        if (configTrace == null) {
            configTrace = ConfigTrace(dirConfig, configId)
            logInfo("new Trace[$configId] is created.")
            // putIfAbsent keeps whichever trace reached the map first, so concurrent callers for
            // one id get the same instance and a trace built by the losing thread is dropped.
            configTrace = configTraces.putIfAbsent(configId, configTrace) ?: configTrace
        }
        return configTrace
    }

    /**
     * 配置更新时上报
     */
    override fun onConfigUpdated(configType: Int, configId: String, configVersion: Int, path: String) {
        logInfo("onConfigUpdated .. [$configId, $configType, $configVersion] -> $path")
        // An empty path leaves the DirConfig version unchanged, though the trace below still takes
        // the new version.
        if (path.isNotEmpty()) {
            dirConfig.updateConfigVersion(configId, configVersion)
        }
        if (configTraces[configId] == null) {
            configTraces[configId] = ConfigTrace(dirConfig, configId)
            logInfo("new Trace[$configId] is create when onConfigUpdated....")
        }
        configTraces[configId]?.apply {
            this.configType = configType
            this.path = path
            this.configVersion = configVersion
            // Only the sign of the version matters: version 3 gives 101, and version 0 or below
            // gives -8.
            status = if (configVersion > 0) {
                101
            } else {
                -8
            }
        }
        listeners.toList().forEach {
            it.onConfigUpdated(configType, configId, configVersion, path)
        }
        dataSourceManager.onResult(
            ConfigData(configId, configType, configVersion)
        )
    }

    /**
     * 在版本检查时做上报
     */
    override fun onConfigVersionChecking(configId: String) {
        if (configTraces[configId] == null) {
            // A trace first seen here copies the loaded flag from loadedConfigIds, because
            // onConfigBuild only flags traces that already exist.
            configTraces[configId] =
                ConfigTrace(dirConfig, configId, loaded = loadedConfigIds.contains(configId))
            logInfo("new Trace[$configId] is create when onConfigVersionChecking....")
        }
        configTraces[configId]?.apply {
            status = 10
        }
        listeners.toList().forEach {
            it.onConfigVersionChecking(configId)
        }
    }

    override fun onConfigLoading(configType: Int, configId: String, step: Int) {
        if (configTraces[configId] == null) {
            configTraces[configId] = ConfigTrace(dirConfig, configId)
            logInfo("new Trace[$configId] is create when onConfigLoading....")
        }
        configTraces[configId]?.apply {
            this.step = step
            status = 40
        }
        listeners.toList().forEach { listener ->
            listener.onConfigLoading(configType, configId, step)
        }
    }

    override fun onConfigBuild(configIdList: List<String>) {
        logInfo("onConfigBuild and preload.. $configIdList")
        if (configIdList.isNotEmpty()) {
            // Ids already recorded by earlier calls are skipped. Of the new ids, those that
            // already have a trace are flagged loaded here, and the rest get the flag when their
            // trace is created.
            loadedConfigIds.addAll(configIdList.filter { !loadedConfigIds.contains(it) }.onEach {
                configTraces[it]?.isLoaded = true
            })
        }
        listeners.toList().forEach { listener ->
            listener.onConfigBuild(configIdList)
        }
    }

    /**
     * 缓存加载之后回调
     * @param configList 配置集
     */
    override fun onCacheConfigLoaded(configList: List<ConfigData>) {
        logInfo("onConfig cached .. $configList")
        configList.forEach {
            dirConfig.updateConfigVersion(it.configId, it.configVersion)
            if (configTraces[it.configId] == null) {
                configTraces[it.configId] =
                    ConfigTrace(
                        dirConfig,
                        it.configId,
                        it.configType,
                        it.configVersion,
                        loaded = loadedConfigIds.contains(it.configId)
                    )
                logInfo("new Trace[${it.configId}] is create when onCacheConfigLoaded....")
            } else {
                configTraces[it.configId]?.apply {
                    this.configType = it.configType
                    this.configVersion = it.configVersion
                    // The flag is recomputed from loadedConfigIds, so it can also become false.
                    isLoaded = loadedConfigIds.contains(it.configId)
                }
            }
            configTraces[it.configId]?.apply {
                // The path is built from id, version and type, so it follows the version set just
                // above.
                path =
                    filePath.configFilePath(
                        it.configId,
                        it.configVersion,
                        it.configType
                    )
                status = 1
            }
        }
        listeners.toList().forEach {
            it.onCacheConfigLoaded(configList)
        }
    }

    /**
     * 拷贝随业务发布的配置信息之后回调
     * @param configList 配置集
     */
    override fun onHardCodedConfigLoaded(configList: List<ConfigData>) {
        logInfo("on hardcoded Configs copied and preload.. $configList")
        // Unlike the cache path, these entries get no path or status and no DirConfig update; the
        // trace is only marked hard-coded.
        configList.forEach {
            if (configTraces[it.configId] == null) {
                configTraces[it.configId] =
                    ConfigTrace(
                        dirConfig,
                        it.configId,
                        it.configType,
                        it.configVersion,
                        true,
                        loadedConfigIds.contains(it.configId)
                    )
                logInfo("new Trace[${it.configId}] is create when onHardCodeLoaded....")
            } else {
                configTraces[it.configId]?.apply {
                    this.configType = it.configType
                    this.configVersion = it.configVersion
                    this.isHardCoded = true
                    isLoaded = loadedConfigIds.contains(it.configId)
                }
            }
        }
        listeners.toList().forEach {
            it.onHardCodedConfigLoaded(configList)
        }
    }

    /**
     * 配置加载失败回调
     */
    override fun onConfigLoadFailed(configType: Int, configId: String, step: Int, e: Throwable?) {
        logWarning("onConfig loading failed.. [$configId, $configType] -> $step(message:$e)")
        // A failure for an id without a trace changes no trace but is still forwarded.
        configTraces[configId]?.apply {
            this.step = step
            status = 200
        }
        listeners.toList().forEach { listener ->
            listener.onConfigLoadFailed(configType, configId, step, e)
        }
        // A null cause is replaced by an IllegalStateException naming the step, so the data source
        // always receives a Throwable.
        dataSourceManager.onFailure(e ?: IllegalStateException("download failed, current step is $step"))
    }


}
