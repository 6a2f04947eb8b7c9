// Stand-in for the NearX cloud-config SDK's file-config store task (an SDK core that no registry serves): moves an
// unpacked file config to its place.
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.stat.TaskStat
import java.io.File

class FileHandleCloudTask(private val dirConfig: DirConfig, private val source: SourceResult, private val stat: TaskStat?) {
    /** The stored file's path, or null when there was nothing to store. */
    fun process(): String? = moveTo(dirConfig, source, stat)

    companion object {
        internal fun moveTo(dirConfig: DirConfig, source: SourceResult, stat: TaskStat?): String? {
            val data = source.configData ?: return null
            val file = source.file ?: return null
            val target = File(dirConfig.configFilePath(data.configId, data.configVersion, data.configType))
            target.parentFile?.mkdirs()
            if (!file.renameTo(target)) {
                file.copyTo(target, true)
                file.delete()
            }
            stat?.onStep(2)
            return target.path
        }
    }
}
