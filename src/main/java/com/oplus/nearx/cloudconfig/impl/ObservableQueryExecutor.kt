/*
 * Turns a config query into an observable that re-runs whenever the config's state warrants it.
 * During query the executor registers itself as a state observer on the config trace. Each state
 * change goes through onConfigState, which may emit the config code, and each emission is mapped
 * on the IO scheduler to a fresh queryInternal result. Disposing the observable unregisters the
 * executor from the trace.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import com.oplus.nearx.cloudconfig.bean.isFailed
import com.oplus.nearx.cloudconfig.bean.isLoaded
import com.oplus.nearx.cloudconfig.bean.isUpdated
import com.oplus.nearx.cloudconfig.observable.Observable
import com.oplus.nearx.cloudconfig.observable.OnErrorSubscriber
import com.oplus.nearx.cloudconfig.observable.OnSubscribe
import com.oplus.nearx.cloudconfig.observable.Scheduler
import java.util.concurrent.atomic.AtomicBoolean

internal class ObservableQueryExecutor<T>(private val cloudConfig: CloudConfigCtrl, configCode: String) : QueryExecutor<T>(cloudConfig, configCode), (Int) -> Unit, OnErrorSubscriber {

    /**
     * Set once any event has fired; it gates only the first-time load and failure branches of
     * onConfigState.
     */
    private val fired = AtomicBoolean(false)
    private val configTrace = cloudConfig.getConfigTrace(configCode)
    private val observable = Observable.create(OnSubscribe<String> {}, {
        configTrace.unregisterObserver(this@ObservableQueryExecutor)
        cloudConfig.logger.i(tag, "onDisposed, unregister current observable ... ")
    })

    private fun fireEvent(message: String) {

        observable.emit(configCode)
        fired.set(true)
        cloudConfig.logger.i(tag, message)
    }

    override fun invoke(state: Int) {
        onConfigState(state)
    }

    /**
     * The value returned is the mapped observable itself cast to R, so R is expected to be the
     * observable type rather than a single result.
     */
    override fun <R> query(queryParams: EntityQueryParams, adapter: IDataWrapper): R? {

        configTrace.registerObserver(this)

        return observable.observeOn(Scheduler.getIoScheduler())
                .map {

                    var ret = queryInternal<R>(queryParams, adapter)

                    // A query that matches nothing reports an error on the observable and still
                    // passes null downstream.
                    if (ret == null) {
                        onError(IllegalStateException("未匹配到符合条件的数据")).also {
                            ret = null
                        }
                    }

                    ret
                } as R
    }

    fun onConfigState(state: Int) {

        // Updates and state changes reported by the trace fire every time, even after earlier
        // events.
        if (isUpdated(state) || configTrace.isStateChanged(state)) {

            fireEvent("onConfigChanged, fireEvent with state: ${configTrace.stateString()}...")

        } else {

            // Before the first event, a loaded state fires only when fireUntilFetched is off,
            // while a failed state fires regardless; nothing fires before initialization.
            if (cloudConfig.isInitialized() && !fired.get()) {

                if (isLoaded(state) && !cloudConfig.fireUntilFetched) {

                    fireEvent("onConfigLoaded, fireEvent for first time, state: ${configTrace.stateString()}")

                } else if (isFailed(state)) {

                    fireEvent("onConfigFailed, fireEvent for first time, state: ${configTrace.stateString(true)}")

                } else {
                    cloudConfig.logger.i(tag, "onConfigStateChanged,  need not fireEvent, state: ${configTrace.stateString()}")
                }

            } else {

                cloudConfig.logger.i(tag, "onConfigStateChanged,  needn't fireEvent, state: ${configTrace.stateString()}")
            }
        }
    }

    /**
     * Errors are forwarded to subscribers of the shared observable.
     */
    override fun onError(e: Throwable) {
        observable.notifyError(e)
    }
}
