/*
 * Provides two thread targets for observable operators. The main-thread scheduler's worker runs
 * actions on the Android main looper. Every worker from the IO scheduler submits to one shared
 * pool of five threads.
 */
package com.oplus.nearx.cloudconfig.observable

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * observeOn | subscribeOn thread switch
 */
class Scheduler private constructor(private val mainThread: Boolean = false) {

  /**
   * Lazy, so the Handler on the main looper is created only when the main worker is first
   * requested.
   */
  private val mainWorker = lazy {
    Scheduler.MainWorker()
  }

  private fun getMainWorker(): MainWorker = mainWorker.value

  fun getWorker(): Worker {
    return if (mainThread) {
      getMainWorker()
    } else {
      IOWorker(ioExecutor)
    }
  }


  interface Worker {
    fun schedule(action: Runnable)
  }

  class MainWorker : Worker {
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun schedule(action: Runnable) {
      // On the main thread the action runs synchronously before schedule returns; from any other
      // thread it is queued and runs later.
      if (Looper.myLooper() == Looper.getMainLooper()) {
        action.run()
      } else {
        handler.post{action.run()}
      }
    }
  }

  class IOWorker(private val executor: Executor) : Worker {

    override fun schedule(action: Runnable) {
      executor.execute(action)
    }
  }

  companion object {

    private var ioExecutor:ExecutorService = Executors.newFixedThreadPool(5)

    @JvmStatic
    fun getIoScheduler(): Scheduler {
      return ioScheduler
    }

    private val ioScheduler: Scheduler = Scheduler()

    private val mainScheduler: Scheduler = Scheduler(true)

    fun execute(task: Runnable) {
      ioExecutor.execute(task)
    }
  }

}
