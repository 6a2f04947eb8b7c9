/*
 * Defers work while a DrawerLayout is opening, closing or being dragged. enqueue runs a task at
 * once when the last reported state is idle; otherwise the task waits until onDrawerStateChanged
 * reports idle. One shared queue and state serve every attached drawer.
 */
package com.norvavio.multiwindow.main.ui.list

import androidx.drawerlayout.widget.DrawerLayout
import java.util.LinkedList

object DrawerIdler : DrawerLayout.SimpleDrawerListener() {
    var drawerState = DrawerLayout.STATE_IDLE
    var queue = LinkedList<Runnable>()

    @JvmStatic
    fun attach(drawerLayout: DrawerLayout?) {
        drawerLayout?.addDrawerListener(this)
    }
    @JvmStatic
    fun detach(drawerLayout: DrawerLayout?) {
        drawerLayout?.removeDrawerListener(this)
        queue.clear()
    }

    // Runs the tasks queued while the drawer was moving once it settles.
    override fun onDrawerStateChanged(newState: Int) {
        this.drawerState = newState
        if (newState != DrawerLayout.STATE_IDLE) return
        if (queue.isEmpty()) return
        val iterator = queue.iterator()
        while (iterator.hasNext()) {
            val task = iterator.next()
            // Each task leaves the queue before it runs, so a task that throws is not run again on
            // the next idle.
            iterator.remove()
            task.run()
        }
    }

    fun enqueue(task: Runnable) {
        if (drawerState == DrawerLayout.STATE_IDLE) {
            task.run()
        } else {
            queue.add(task)
        }
    }
}
