/*
 * Holds a fixed set of startup tasks and, on each callback, runs only those whose phase matches:
 * onAttach runs ATTACH tasks and onCreate runs CREATE tasks. The set is filled once, when the
 * object is first used, and being a set it keeps each task instance at most once.
 */
package com.norvavio.mail.core.startup

import android.content.Context
import com.velberia.email.MailInitTask

object AppStartup {

    private val taskSet = mutableSetOf<ITask>()

    init {
        addTask(InflateTask, IOTask, MailInitTask())
    }

    private fun addTask(vararg task: ITask) {
        taskSet.addAll(task)
    }

    private fun runTask(context: Context, task: ITask) {
        task.start(context)
    }

    @JvmStatic
    fun onAttach(context: Context) {
        taskSet.forEach {
            if (it.phase() == Phase.ATTACH) {
                runTask(context, it)
            }
        }
    }

    @JvmStatic
    fun onCreate(context: Context) {
        taskSet.forEach {
            if (it.phase() == Phase.CREATE) {
                runTask(context, it)
            }
        }
    }
}
