// Stand-in for the NearX cloud-config SDK's unpacked package (an SDK core that no registry serves): the config a
// package holds and the file its content was unpacked to.
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.bean.ConfigData
import java.io.File

class SourceResult(val isSuccess: Boolean, val configData: ConfigData?, val file: File?) {
    override fun toString() = "SourceResult(isSuccess=$isSuccess, configData=$configData, file=$file)"
}
