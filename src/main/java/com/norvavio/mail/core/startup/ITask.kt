package com.norvavio.mail.core.startup

import android.content.Context

/**
 * Startup task; unless phase is overridden it runs in the ATTACH phase.
 */
interface ITask {

    /**
     * 实际加载
     */
    fun start(context: Context)

    /**
     * 加载阶段
     */
    fun phase(): Phase = Phase.ATTACH
}
