/*
 * Builds and runs one cloud config controller per product and area. Builder.build wires the
 * logger, directory config, service registry, proxy manager and data source manager into one
 * instance, runs the init task on it and caches it weakly. Interface proxies call back into
 * getEntityAdapter, getConverter and createParameterHandler, which pick the first factory in list
 * order that accepts a type. Update requests through checkUpdate or checkConfigUpdate depend on
 * the registered INetworkCallback, and checkUpdate also allows at most one request per 120
 * seconds. getEntityProvider builds one provider per module, caches it and ties it to that
 * module's config trace.
 */
package com.oplus.nearx.cloudconfig

import android.content.Context
import android.os.Build
import com.oplus.common.LogLevel
import com.oplus.common.Logger
import com.oplus.nearx.cloudconfig.api.AreaCode
import com.oplus.nearx.cloudconfig.api.ConfigParser
import com.oplus.nearx.cloudconfig.api.EntityAdapter
import com.oplus.nearx.cloudconfig.api.EntityConverter
import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.api.ExceptionHandler
import com.oplus.nearx.cloudconfig.api.ICloudConfig
import com.oplus.nearx.cloudconfig.api.ICloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.IHardcodeSources
import com.oplus.nearx.cloudconfig.api.StatisticHandler
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.isFailedState
import com.oplus.nearx.cloudconfig.bean.isRetryState
import com.oplus.nearx.cloudconfig.datasource.DataSourceManager
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.device.ApkBuildInfo
import com.oplus.nearx.cloudconfig.device.BuildKey
import com.oplus.nearx.cloudconfig.device.MatchConditions
import com.oplus.nearx.cloudconfig.impl.EntitiesAdapterImpl
import com.oplus.nearx.cloudconfig.impl.EntityConverterImpl
import com.oplus.nearx.cloudconfig.impl.CloudConfigStateListener
import com.oplus.nearx.cloudconfig.proxy.ParameterHandler
import com.oplus.nearx.cloudconfig.proxy.ProxyManager
import com.oplus.nearx.net.ICloudHttpClient
import com.oplus.nearx.net.INetworkCallback
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class CloudConfigCtrl : ICloudConfigCtrl, ICloudConfig {


    lateinit var context: Context
        private set
    private lateinit var env: Env


    lateinit var logger: Logger
        private set

    private lateinit var providerFactory: EntityProvider.Factory<*>
    private lateinit var adapterFactories: CopyOnWriteArrayList<EntityAdapter.Factory>
    private var converterFactories: List<EntityConverter.ConverterFactory>? = null
    internal lateinit var hardcodeSources: List<IHardcodeSources>
    internal lateinit var services: List<Class<*>>
    private lateinit var productId: String

    internal lateinit var matchConditions: MatchConditions

    internal lateinit var dirConfig: DirConfig

    /**
     * Time of the last accepted update request in milliseconds; because it starts at 0, the first
     * checkUpdate passes the 120-second limit.
     */
    private var lastRequestTime = 0L

    internal lateinit var dataSourceManager: DataSourceManager

    /**
     * Set to true once local configs are validated, either before or after the first network
     * attempt depending on fireUntilFetched; until then checkConfigUpdate does nothing.
     */
    internal lateinit var initialized: AtomicBoolean

    private lateinit var proxyManager: ProxyManager

    private lateinit var entityProviders: ConcurrentHashMap<String, EntityProvider<*>>

    private lateinit var nearXServiceManager: NearXServiceManager

    /**
     * The init task registers the network state receiver only when this is true.
     */
    internal var netReceiverEnabled: Boolean = false

    /**
     * When true, the init task sets initialized only after the first network request attempt, or
     * once it finds no network.
     */
    var fireUntilFetched: Boolean = false
        private set

    class Builder {

        private var env = Env.RELEASE
        private var logLevel = LogLevel.LEVEL_ERROR
        private var areaCode = AreaCode.CN
        private var productId = ""
        private var appId = ""
        private var hardcodeSources: CopyOnWriteArrayList<IHardcodeSources> = CopyOnWriteArrayList()
        private var cacheSize: Int = 100
        private var configParser: ConfigParser = ConfigParser.create()
        private var providerFactory: EntityProvider.Factory<*> = EntityProvider.create()
        private var converterFactory: EntityConverter.Factory = EntityConverterImpl.getDefaultFactory()
        private var adapterFactories: CopyOnWriteArrayList<EntityAdapter.Factory> = CopyOnWriteArrayList<EntityAdapter.Factory>().apply { add(EntitiesAdapterImpl.getFactory()) }

        private var apkBuildInfo: ApkBuildInfo = ApkBuildInfo()
        private var httpClient: ICloudHttpClient = ICloudHttpClient.defaultClient()
        private var networkCallback: INetworkCallback = INetworkCallback.create()

        /**
         * One controller per product and area: a live one is handed back. The new one loads the
         * built-in and stored configs before it is returned.
         */
        fun build(context: Context): CloudConfigCtrl {
            // Locking ccMap makes lookup, construction and insert one step, so two threads asking
            // for the same product and area cannot build two controllers.
            synchronized(ccMap) {
                val key = BuildKey(productId, areaCode.name)
                // The map holds weak references, so a controller nothing else references can be
                // collected, and a later build for the same key makes a new one.
                ccMap[key]?.get()?.let { return it }
                val ctrl = CloudConfigCtrl()
                ctrl.context = context.applicationContext
                ctrl.env = env
                ctrl.logger = Logger()
                ctrl.productId = productId
                ctrl.providerFactory = providerFactory
                ctrl.adapterFactories = adapterFactories
                ctrl.converterFactories = listOf(converterFactory)
                ctrl.hardcodeSources = hardcodeSources
                ctrl.services = emptyList()
                // Device and app facts are captured once here and handed to DataSourceManager as
                // the match conditions.
                ctrl.matchConditions = MatchConditions(packageName = context.packageName, buildNumber = apkBuildInfo.buildNumber,
                        channelId = apkBuildInfo.channelId, model = Build.MODEL, androidVersion = Build.VERSION.SDK_INT,
                        brand = Build.BRAND, processName = context.applicationInfo.processName)
                ctrl.dirConfig = DirConfig(ctrl.context, productId)
                ctrl.nearXServiceManager = NearXServiceManager().apply {
                    register(ICloudHttpClient::class.java, httpClient)
                    register(INetworkCallback::class.java, networkCallback)
                }
                ctrl.proxyManager = ProxyManager().apply { cloudConfigCtrl = ctrl }
                ctrl.entityProviders = ConcurrentHashMap()
                ctrl.initialized = AtomicBoolean(false)
                val stateListener = CloudConfigStateListener().apply {
                    logger = ctrl.logger
                    dirConfig = ctrl.dirConfig
                }
                // The listener and the manager refer to each other, so the listener gets its
                // manager right after the manager is built and before the init task runs.
                ctrl.dataSourceManager = DataSourceManager(ctrl, productId, ctrl.dirConfig.version, ctrl.dirConfig, ctrl.matchConditions, stateListener)
                stateListener.dataSourceManager = ctrl.dataSourceManager
                // The init task runs on the calling thread while the lock is held, before the
                // controller is cached and returned.
                CloudConfigInitTask().apply { this.ctrl = ctrl }.run()
                ccMap[key] = WeakReference(ctrl)
                return ctrl
            }
        }

    }


    companion object {

        private val ccMap by lazy { ConcurrentHashMap<BuildKey, WeakReference<CloudConfigCtrl>>() }

    }

    internal fun log(message: Any, tag: String = "CloudConfig") {
        logger.d("$tag", "$message")
    }

    private fun logWarning(message: Any, tag: String) {
        logger.w("$tag", "$message")
    }


    /**
     * Starts at the factory after skipPast; with skipPast null, indexOf gives -1, so the search
     * starts at index 0. The first non-null adapter wins. Example: with three factories and
     * skipPast at index 1, start is 2 and only the third is asked. With no match it throws
     * IllegalArgumentException listing the skipped and tried factories; a null type or null
     * annotations throws before any search.
     */
    private fun findEntityAdapter(skipPast: EntityAdapter.Factory?, type: Type?, annotations: Array<Annotation>?): EntityAdapter<*, *> {
        requireNotNull(type) { "returnType == null" }
        requireNotNull(annotations) { "annotations == null" }
        val start = adapterFactories.indexOf(skipPast) + 1
        adapterFactories.let {
            for (i in start until it.size) {
                val adapter = it[i].create(type, annotations, this)
                adapter ?: continue
                return adapter
            }
        }

        val builder = StringBuilder("Could not locate call adapter for ").append(type).append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(adapterFactories[i].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        adapterFactories.let {
            for (i in start until it.size) {
                builder.append("\n   * ").append(adapterFactories[i].javaClass.name)
            }
        }

        throw IllegalArgumentException(builder.toString())
    }

    /**
     * Same search over converterFactories; a null list counts as empty, so nothing is tried and
     * the exception is thrown with an empty Tried list.
     */
    private fun <In, Out> findConverter(skipPast: EntityConverter.ConverterFactory?, type: Type, outType: Type): EntityConverter<In, Out> {

        val start = (converterFactories?.indexOf(skipPast) ?: -1) + 1
        for (i in start until (converterFactories?.size ?: 0)) {
            val converter = converterFactories?.get(i)?.create<In, Out>(this, type, outType)
                    ?: continue
            return converter
        }

        val builder = StringBuilder("Could not locate converter from ").append(type).append(" to ").append(outType).append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(converterFactories?.get(i)?.javaClass?.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until (converterFactories?.size ?: 0)) {
            builder.append("\n   * ").append(converterFactories?.get(i)?.javaClass?.name)
        }

        throw IllegalArgumentException(builder.toString())
    }


    /**
     * Only a request that the data source manager accepts moves lastRequestTime forward, so a
     * refused request does not start the 120-second wait.
     */
    internal fun requestUpdate(taskList: MutableList<String> = CopyOnWriteArrayList()): Boolean {
        val requested = dataSourceManager.requestUpdate(context, taskList)
        if (requested) {
            lastRequestTime = System.currentTimeMillis()
        }
        return requested
    }


    private fun shouldCheckUpdate(ignoreFrequentCheck: Boolean): Boolean {
        // 2 * 60 * 1000 is 120000 ms. Example: after a request at time t, a check at t + 90 s is
        // refused and logged unless ignoreFrequentCheck is true, and one at t + 121 s passes.
        return if (System.currentTimeMillis() - lastRequestTime > 2 * 60 * 1000 || ignoreFrequentCheck) true else {
            logWarning("you has already requested in last 120 seconds [Gateway version checker] from CheckUpdate", "Update($productId)")
            false
        }
    }

    fun checkUpdate(ignoreFrequentCheck: Boolean): Boolean {
        // Returns false without requesting when the network is unavailable or the check is
        // throttled.
        if (!isNetworkAvailable() || !shouldCheckUpdate(ignoreFrequentCheck)) return false
        return requestUpdate()
    }

    override fun isDebugMode() = env.isDebug()
    fun <H> createParameterHandler(method: Method, parameterIndex: Int, type: Type, annotations: Array<Annotation>, annotation: Annotation): ParameterHandler<H>? {
        return proxyManager.createParameterHandler(method, parameterIndex, type, annotations, annotation)
    }
    fun getEntityAdapter(returnType: Type, annotations: Array<Annotation>): EntityAdapter<*, *> {

        return findEntityAdapter(null, returnType, annotations)
    }

    /**
     * The return type is nullable, but findConverter throws instead of returning null when no
     * factory matches.
     */
    fun <In, Out> getConverter(inType: Type, outType: Type): EntityConverter<In, Out>? {
        return findConverter(null, inType, outType)
    }

    override fun <T> getService(clazz: Class<T>): T? {
        return nearXServiceManager.getService(clazz)
    }
    fun isInitialized() = initialized.get()

    /**
     * The exception is dropped when no ExceptionHandler is registered; build registers only the
     * HTTP client and network callback.
     */
    override fun handleException(msg: String, throwable: Throwable) {
        getService(ExceptionHandler::class.java)?.handleException(msg, throwable)
    }

    override fun getProductInfo() = productId to dirConfig.version

    fun getConfigTrace(configId: String): ConfigTrace {
        return dataSourceManager.stateListener.getTrace(configId)
    }

    override fun recordStat(context: Context, categoryId: String, eventId: String, map: MutableMap<String, String>) {
        // Sent to the StatisticHandler service with a fixed numeric id; nothing is recorded when
        // no handler is registered.
        getService(StatisticHandler::class.java)?.record(context, 20246, categoryId, eventId, map)
    }


    fun getServiceInfo(service: Class<*>): Pair<String, Int> {
        return proxyManager.getServiceInfo(service)
    }

    fun checkConfigUpdate(configId: String) {
        if (!isInitialized()) return
        dataSourceManager.checkConfigUpdate(context, configId, isNetworkAvailable())
    }

    fun isNetworkAvailable(): Boolean {
        // Reports false when no INetworkCallback is registered.
        return getService(INetworkCallback::class.java)?.isAvailable() ?: false
    }

    /**
     * Returns the cached provider unless forceRefresh is set or none exists yet for moduleId. A
     * new provider is built from the module's trace, and a trace with status 0 first takes the
     * caller's version. If the controller is initialized and the trace needs an update, an update
     * check starts. The new provider replaces any cached one.
     */
    fun getEntityProvider(moduleId: String, version: Int, forceRefresh: Boolean = false): EntityProvider<*>? {
        if (forceRefresh || !entityProviders.containsKey(moduleId)) {
            val config = getConfigTrace(moduleId)
            if (config.status == 0) {
                config.configVersion = version
            }
            if (isInitialized() && config.needUpdate) checkConfigUpdate(moduleId)
            val provider = providerFactory.create(context, config)
            // On each trace notification, the provider reloads from the trace's id, type and path,
            // but only in a retry or failed state.
            config.registerObserver { if (config.status.isRetryState() || config.status.isFailedState()) provider.updateConfig(config.configId, config.configType, config.path) }
            proxyManager.fileService.watchProvider(provider)
            entityProviders[moduleId] = provider
            return provider
        }
        return entityProviders[moduleId]
    }


}
