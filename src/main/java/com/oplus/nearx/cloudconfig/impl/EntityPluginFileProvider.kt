/*
 * Supplies TapManifest entries for one config from a plugin directory on disk, and tells one
 * listener when that directory is usable. queryManifests first checks the trace status, and
 * certain status codes short-circuit it with a single manifest that has no plugins. Otherwise it
 * reads the TapManifest file in the directory and rewrites its plugin list so each plugin points
 * at the absolute path of a matching file. onConfigUpdate and setFileListener share pluginDir and
 * fileListener, so the listener always receives the directory as last refreshed from the trace
 * path.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import com.oplus.nearx.cloudconfig.bean.PluginInfo
import com.oplus.nearx.cloudconfig.bean.TapManifest
import com.oplus.nearx.cloudconfig.bean.isFailed
import com.oplus.nearx.cloudconfig.bean.isLoaded
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class EntityPluginFileProvider(private val configTrace: ConfigTrace) :
    EntityProvider<TapManifest> {
    /**
     * Single listener slot; setting a new function replaces the old one, and it is called with the
     * config id and the current plugin directory.
     */
    private var fileListener: ((String, File) -> Unit)? = null
    private val configCode = configTrace.configId
    /**
     * Captured from the trace at construction, and refreshed in onConfigUpdate only once the trace
     * path points to an existing file.
     */
    private var pluginDir = File(configTrace.path)

    // Special status codes of the trace yield a single manifest without plugins
    private fun addStateManifest(list: MutableList<TapManifest>) {
        // Only statuses -1, -2, -3 and -8 add an entry; any other status leaves the list empty, so
        // queryManifests goes on to read the directory. Statuses -2 and -3 put -3 and -2
        // respectively in the version slot instead of the trace version.
        when (configTrace.status) {
            -1 -> {
                val tapManifest = TapManifest(configCode, configTrace.configVersion, listOf(), null, false, 1)
                list.add(tapManifest)
            }
            -2 -> {
                val state = -3
                val tapManifest = TapManifest(configCode, state, listOf(), null, false, 2)
                list.add(tapManifest)
            }
            -3 -> {
                val state = -2
                val tapManifest = TapManifest(configCode, state, listOf(), null, false, 1)
                list.add(tapManifest)
            }
            -8 -> {
                val tapManifest = TapManifest(configCode, configTrace.configVersion, listOf(), null, false, 1)
                list.add(tapManifest)
            }
        }
    }

    override fun onConfigUpdate(configId: String, state: Int, moduleName: String) {
        val newPluginDir = File(configTrace.path)
        // Updates for other config ids, or a path that does not exist yet, are ignored and the
        // previous directory is kept.
        if (configTrace.configId == configId && newPluginDir.exists()) {
            pluginDir = newPluginDir
            notifyListener()
        }
    }

    private fun notifyListener() {
        fileListener?.invoke(configCode, pluginDir)
    }

    fun setFileListener(fileListener: (String, File) -> Unit) {
        // Passing the same function again does nothing, so the listener is not notified twice.
        if (this.fileListener != fileListener) {
            this.fileListener = fileListener
            // 监听时，尝试通知一次
            if (isLoaded(configTrace.status) || isFailed(configTrace.status)) {
                notifyListener()
            }
        }
    }

    @Throws(FileNotFoundException::class)
    override fun queryManifests(queryParams: EntityQueryParams): List<TapManifest> {
        val tapManifestList = CopyOnWriteArrayList<TapManifest>()
        val fileMap = ConcurrentHashMap<String, String>()
        val pluginInfoList = CopyOnWriteArrayList<PluginInfo>()
        addStateManifest(tapManifestList)
        // A non-empty list here means addStateManifest matched a status, so the directory is not
        // read at all.
        if (tapManifestList.isNotEmpty()) {
            return tapManifestList
        }
        return if (pluginDir.exists() && pluginDir.isDirectory) {
            pluginDir.listFiles()?.forEach {
                if (it.name == "TapManifest") {
                    // An unreadable or empty manifest file is skipped; if no manifest is decoded,
                    // the list stays empty and the empty list is returned.
                    val bytes = if (it.canRead()) it.readBytes() else ByteArray(0)
                    if (bytes.isNotEmpty()) {
                        val tapManifest = TapManifest.ADAPTER.decode(bytes)
                        tapManifestList.add(tapManifest)
                    }
                } else {
                    // Every other file is indexed by name so that plugins can be matched to it by
                    // substring.
                    fileMap[it.name] = it.absolutePath
                }
            }
            tapManifestList.takeIf { list -> list.isNotEmpty() }?.let {
                // Only the first decoded manifest has its plugins resolved.
                for (info in it[0].plugins) {
                    val tmpFileMap = mutableMapOf<String, String>()
                    fileMap.entries.forEach { entry ->
                        if (entry.key.contains(info.name ?: "")) {
                            tmpFileMap[entry.key] = entry.value
                        }
                    }
                    // A plugin with no file whose name contains its name is dropped from the
                    // result; when several files match, which path is used follows the hash map's
                    // iteration order.
                    val tmpFileName = tmpFileMap.values.firstOrNull() ?: continue
                    info.copy(info.name, info.version, info.type, tmpFileName).let { tmpInfo ->
                        pluginInfoList.add(tmpInfo)
                    }
                }
                // The first manifest is replaced by a copy carrying the resolved plugin list and
                // true and 0 in its last two fields; its other fields are kept.
                val tapManifest = it[0].copy(
                    it[0].configCode,
                    it[0].version,
                    pluginInfoList,
                    it[0].extra,
                    true,
                    0
                )
                it[0] = tapManifest
            }
            return tapManifestList
        } else {
            // A missing directory yields one default-constructed manifest rather than an empty
            // list.
            listOf(TapManifest())
        }
    }
}
