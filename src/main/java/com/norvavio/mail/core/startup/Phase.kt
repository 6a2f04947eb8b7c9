package com.norvavio.mail.core.startup

/**
 * 加载阶段
 */
enum class Phase {
    /**
     * ATTACH is also the default phase returned by ITask.phase.
     */
    ATTACH, // attach situation
    CREATE // oncreate situation
}
