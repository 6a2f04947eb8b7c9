package com.norvavio.mail.core.startup

import android.content.Context

/**
 * Startup task; unless getPhase is overridden it runs in the ATTACH phase.
 */
interface ITask {

    /**
     * 实际加载
     */
    fun attach(context: Context)

    /**
     * 加载阶段
     */
    fun getPhase(): Phase = Phase.ATTACH
}
