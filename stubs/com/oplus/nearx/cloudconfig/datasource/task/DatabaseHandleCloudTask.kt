// Stand-in for the NearX cloud-config SDK's database-config store task (an SDK core that no registry serves): moves
// an unpacked config database to the app's databases.
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.stat.TaskStat

class DatabaseHandleCloudTask(private val dirConfig: DirConfig, private val source: SourceResult, private val stat: TaskStat?) {
    fun process(): String? = FileHandleCloudTask.moveTo(dirConfig, source, stat)
}
