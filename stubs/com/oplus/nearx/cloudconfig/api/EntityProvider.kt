// Stand-in for the NearX cloud-config SDK's entity provider (an SDK core that no registry serves): reads one config
// from where the device keeps it (database, file or plugin folder, by the config's type).
package com.oplus.nearx.cloudconfig.api

import android.content.Context
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import com.oplus.nearx.cloudconfig.impl.EntityDBProvider
import com.oplus.nearx.cloudconfig.impl.EntityFileProvider
import com.oplus.nearx.cloudconfig.impl.EntityPluginFileProvider

interface EntityProvider<out T> {
    /** The config was stored anew: its type and where it now is. */
    fun updateConfig(configId: String, type: Int, path: String) {}

    fun onConfigUpdate(configId: String, state: Int, moduleName: String) {}

    fun queryManifests(queryParams: EntityQueryParams): List<T> = emptyList()

    interface Factory<T> {
        fun create(context: Context, configTrace: ConfigTrace): EntityProvider<T>
    }

    companion object {
        private val DEFAULT = object : Factory<Any> {
            override fun create(context: Context, configTrace: ConfigTrace): EntityProvider<Any> = when (configTrace.configType) {
                2 -> EntityFileProvider(configTrace)
                3 -> EntityPluginFileProvider(configTrace)
                else -> EntityDBProvider(context, configTrace)
            }
        }

        fun create(): Factory<*> = DEFAULT
    }
}
