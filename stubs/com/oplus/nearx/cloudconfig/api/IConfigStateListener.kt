// Stand-in for the NearX cloud-config SDK's config state listener (an SDK core that no registry serves): hears each
// step of a config's life, from the built-in copy to the update.
package com.oplus.nearx.cloudconfig.api

import com.oplus.nearx.cloudconfig.bean.ConfigData

interface IConfigStateListener {
    fun onConfigUpdated(configType: Int, configId: String, configVersion: Int, path: String)

    fun onConfigVersionChecking(configId: String)

    fun onConfigLoading(configType: Int, configId: String, step: Int)

    fun onConfigBuild(configIdList: List<String>)

    fun onCacheConfigLoaded(configList: List<ConfigData>)

    fun onHardCodedConfigLoaded(configList: List<ConfigData>)

    fun onConfigLoadFailed(configType: Int, configId: String, step: Int, e: Throwable?)
}
