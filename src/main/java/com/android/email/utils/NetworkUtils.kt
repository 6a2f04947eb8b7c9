/*
 * Reads the capabilities of the active network through ConnectivityManager and turns them into int
 * codes or booleans. getNetworkType maps the transport to a code and hands cellular and Wi-Fi to
 * helper methods for finer codes. isCellularNetwork and isWifiNetwork then test that code against
 * two fixed arrays. isNetworkConnected and isNetworkValidated check the internet and validated
 * capabilities directly instead. Each query catches any Throwable from the capability lookup, logs
 * it, and returns -1 or false.
 */
package com.android.email.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.annotation.VisibleForTesting
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 网络工具类
 * <p>
 * 提供网络连接状态检查、网络类型判断等功能
 * <p>
 */
object NetworkUtils {

    /**
     * 获取当前网络类型
     */
    @JvmStatic
    @JvmOverloads
    fun getNetworkType(connectivityManager: ConnectivityManager =
        getConnectivityManager(ResourcesUtils.getApplicationContext())): Int {
        // The default argument is evaluated on each call that omits it, fetching the manager from
        // the application context.
        return try {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(
                connectivityManager.activeNetwork)

            // 其他传输类型映射为固定的类型编码
            when {
                // No active network, or no capabilities for it, gives -1; any failure caught below
                // gives -1 too.
                networkCapabilities == null -> -1
                // Branch order settles ties: a network that reports both cellular and Wi-Fi
                // transports gets the cellular code, because the first true branch wins.
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                    getTransportTypeFromCapabilities(networkCapabilities)
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ->
                    getSpecialNetworkType(networkCapabilities)
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) -> 105
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> 7
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 9
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> 17
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) -> 106
                else -> -1
            }
        } catch (e: Throwable) {
            LogUtils.debug("NetworkUtils", "pickActiveNetworkCapabilities exception: ${e.message}")
            -1
        }
    }

    /**
     * 网络连接状态检查 <p>
     * 返回设备网络总连接
     */
    @JvmStatic
    @JvmOverloads
    fun isNetworkConnected(context: Context? = null): Boolean {
        // The manager is obtained before the try block, so an exception from getContextOrDefault
        // or from the service lookup is not caught here.
        val connectivityManager = getConnectivityManager(ResourcesUtils.getContextOrDefault(context))
        return try {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(
                connectivityManager.activeNetwork)
            // Null capabilities count as not connected.
            networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
        } catch (e: Throwable) {
            LogUtils.debug("NetworkUtils", "pickActiveNetworkCapabilities exception: ${e.message}")
            false
        }
    }

    /**
     * 数组：蜂窝网络
     */
    private val cellularNetworkTypes = arrayOf(0, 2, 3, 4, 10, 11, 12, 14)

    /**
     * 数组：WIFI
     */
    private val wifiNetworkTypes = arrayOf(1, 13)

    /**
     * 是否为蜂窝网络
     */
    @JvmStatic
    fun isCellularNetwork(): Boolean {
        // Holds for every code getTransportTypeFromCapabilities can return, including its fallback
        // of 0, so any network that takes the cellular branch counts. -1 matches neither array, so
        // with no network both this and isWifiNetwork return false.
        return cellularNetworkTypes.contains(getNetworkType())
    }

    /**
     * 是否为WIFI网络
     */
    @JvmStatic
    fun isWifiNetwork(): Boolean {
        // 1 and 13 are exactly the two results of getSpecialNetworkType, so any network that takes
        // the Wi-Fi branch counts.
        return wifiNetworkTypes.contains(getNetworkType())
    }

    /**
     * 网络连接状态检查
     * 检查网络连接是否已验证
     */
    @JvmStatic
    @JvmOverloads
    fun isNetworkValidated(context: Context?): Boolean {
        val connectivityManager = getConnectivityManager(ResourcesUtils.getContextOrDefault(context))
        return try {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(
                connectivityManager.activeNetwork)
            // This checks the validated capability rather than internet, so a network can pass
            // isNetworkConnected and still fail here.
            networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                ?: false
        } catch (e: Throwable) {
            LogUtils.debug("NetworkUtils", "pickActiveNetworkCapabilities exception: ${e.message}")
            false
        }
    }

    /**
     * 获取连接管理器
     * 使用applicationContext获取系统服务
     */
    @VisibleForTesting
    fun getConnectivityManager(context: Context): ConnectivityManager {
        // The service is looked up on the application context whatever context is passed in; the
        // cast throws if the lookup returns null.
        return context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
    }

    /**
     * 获取传输类型
     * 根据蜂窝网络的能力得出类型编码
     */
    @VisibleForTesting
    fun getTransportTypeFromCapabilities(networkCapabilities: NetworkCapabilities): Int {
        // The first matching check wins, so the order matters; with no match the result is 0,
        // which isCellularNetwork still counts as cellular.
        return when {
            networkCapabilities.hasCapability(NetworkCapabilities.TRANSPORT_CELLULAR) -> 2
            networkCapabilities.hasCapability(NetworkCapabilities.TRANSPORT_CELLULAR + 1) -> 3
            networkCapabilities.hasCapability(NetworkCapabilities.TRANSPORT_CELLULAR + 2) -> 4
            networkCapabilities.hasCapability(NetworkCapabilities.TRANSPORT_CELLULAR + 3) -> 10
            networkCapabilities.hasCapability(NetworkCapabilities.TRANSPORT_CELLULAR + 4) -> 11
            networkCapabilities.hasCapability(NetworkCapabilities.TRANSPORT_CELLULAR + 5) -> 12
            networkCapabilities.hasCapability(NetworkCapabilities.TRANSPORT_CELLULAR + 7) -> 14
            else -> 0
        }
    }

    /**
     * 获取特殊网络类型
     */
    @VisibleForTesting
    fun getSpecialNetworkType(networkCapabilities: NetworkCapabilities): Int {
        return when {
            // Only the WIFI_P2P capability gives 13; every other Wi-Fi network gives 1.
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_WIFI_P2P) -> 13
            else -> 1
        }
    }

    /**
     * 网络类型注解
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class NetworkType
}
