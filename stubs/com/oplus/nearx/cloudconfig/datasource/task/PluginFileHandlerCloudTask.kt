// Stand-in for the NearX cloud-config SDK's plugin-config store task (an SDK core that no registry serves): unzips
// an unpacked plugin config into its folder.
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.stat.TaskStat
import java.io.File
import java.util.zip.ZipInputStream

class PluginFileHandlerCloudTask(private val dirConfig: DirConfig, private val source: SourceResult, private val stat: TaskStat?) {
    /** The plugin folder's path, or null when there was nothing to store. */
    fun process(): String? {
        val data = source.configData ?: return null
        val file = source.file ?: return null
        val dir = File(dirConfig.configFilePath(data.configId, data.configVersion, data.configType)).apply { mkdirs() }
        ZipInputStream(file.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.filter { !it.isDirectory }.forEach {
                val target = File(dir, File(it.name).name)
                target.outputStream().use { out -> zip.copyTo(out) }
            }
        }
        file.delete()
        stat?.onStep(2)
        return dir.path
    }
}
