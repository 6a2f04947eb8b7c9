/*
 * Combines stat and exception handling with a factory for per-item TaskStat objects;
 * DataSourceManager implements this and passes itself to ConfigsUpdateLogic.
 */
package com.oplus.nearx.cloudconfig.datasource

import com.oplus.nearx.cloudconfig.api.ExceptionHandler
import com.oplus.nearx.cloudconfig.api.StatHandler
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.stat.TaskStat

internal interface ILogic : StatHandler, ExceptionHandler {
    fun newStat(configItem: UpdateConfigItem): TaskStat
}
