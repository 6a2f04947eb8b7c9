/*
 * Implements a small push-based stream. subscribe registers a subscriber and runs the OnSubscribe
 * callback synchronously under a lock, and emit pushes a value to every registered subscriber.
 * subscribeOn, observeOn and map each return a new Observable whose OnSubscribe subscribes to this
 * one and forwards values. Its dispose hook disposes this one, so emptying a downstream observable
 * clears the chain upstream.
 */
package com.oplus.nearx.cloudconfig.observable

import java.util.concurrent.CopyOnWriteArrayList

/**
 * reactive Observable
 */
internal class Observable<T> private constructor(
    private val onSubscribe: OnSubscribe<T>,
    private val onDispose: (() -> Unit)?
) {

  /**
   * The copy-on-write list lets subscribers dispose themselves during emit or notifyError without
   * breaking the iteration.
   */
  private val subscribers: MutableList<Subscriber<T>> = CopyOnWriteArrayList()

  private var scheduler: Scheduler? = null

  @Suppress("UNCHECKED_CAST")
  fun emit(result: Any): Boolean {
    // Null values are skipped. The return value says whether any subscriber remains after
    // delivery, which is false if every subscriber disposed itself.
    subscribers.forEach { subscriber ->
      invokeIfNotNull(subscriber, result as T)
    }
    return subscribers.isNotEmpty()
  }

  fun notifyError(e: Throwable) {
    subscribers.forEach {
      it.onError(e)
    }
  }

  fun subscribeOn(scheduler: Scheduler): Observable<T> {
    if (this.scheduler != null) {
      throw IllegalArgumentException("you already had set target scheduler for subscriber!!")
    }
    this.scheduler = scheduler

    return create(object : OnSubscribe<T> {
          override fun call(subscriber: (T) -> Unit) {
            this@Observable.subscribe({ data ->
              // reads the scheduler of the source observable at emission time
              this@Observable.scheduler?.let {
                it.getWorker()?.schedule {
                  invokeIfNotNull(subscriber, data)
                }
              }
            }, {
              // Errors reach the downstream only if it is an OnErrorSubscriber; otherwise they
              // stop here.
              if (subscriber is OnErrorSubscriber) subscriber.onError(it)
            })
          }
        }) { this.dispose() }
  }

  fun observeOn(scheduler: Scheduler): Observable<T> {
    return create(object : OnSubscribe<T> {
          override fun call(subscriber: (T) -> Unit) {
            this@Observable.subscribe({ data ->
              scheduler.getWorker().schedule {
                invokeIfNotNull(subscriber, data)
              }
            }, {
              if (subscriber is OnErrorSubscriber) subscriber.onError(it)
            })
          }
        }) { this.dispose() }.let {
      // Copies the source's scheduler onto the new observable, so operators chained later still
      // see it. The observable that subscribeOn returns here is not used, and calling subscribeOn
      // on the result throws.
      this.scheduler?.let { current -> it.subscribeOn(current) }
      return@let it
    }
  }

  fun <R> map(transformer: (T) -> R): Observable<R> {
    return create(object : OnSubscribe<R> {

      override fun call(targetSubscriber: (R) -> Unit) {
        this@Observable.subscribe({ data ->
          invokeIfNotNull(targetSubscriber, transformer(data))
        }, {
          if (targetSubscriber is OnErrorSubscriber) targetSubscriber.onError(it)
        })
      }

    }) { this.dispose() }.let {
      this.scheduler?.let { current -> it.subscribeOn(current) }
      return@let it
    }

  }

  fun subscribe(call: (T) -> Unit, errorSubscriber: ((Throwable) -> Unit)?): Disposable {
    val subscriber = RealSubscriber(call, errorSubscriber)
    synchronized(subscribers) {
      subscribers += subscriber
      onSubscribe.call(subscriber)
    }
    return object : Disposable {
      override fun dispose() {
        subscribers.let {
          synchronized(it) {
            if (it.indexOf(subscriber) >= 0) {
              it.remove(subscriber)
            }
          }

          // When the last subscriber leaves, onDispose runs. For an operator's output, that
          // disposes the upstream observable.
          if (it.isEmpty()) {
            onDispose?.invoke()
          }
        }
      }
    }
  }

  fun dispose() {
    subscribers.clear()
    onDispose?.invoke()
  }

  companion object {

    @JvmOverloads
    fun <T> create(onSubscribe: OnSubscribe<T>, onDispose: (() -> Unit)? = null): Observable<T> {
      return Observable(onSubscribe, onDispose)
    }

    private fun <T> invokeIfNotNull(function: ((T) -> Unit)?, data: T) {
      if (data != null) function?.invoke(data)
    }
  }


}
