/*
 * Runs once for each new controller. It registers the network receiver if enabled and applies any
 * retry policy. Then it validates local configs, and their callback marks the controller
 * initialized and either requests an update or fails configs that were not refreshed.
 */
package com.oplus.nearx.cloudconfig

import com.oplus.nearx.cloudconfig.receiver.NetStateReceiver
import com.oplus.nearx.cloudconfig.retry.IRetryPolicy

internal class CloudConfigInitTask : Runnable {
    lateinit var ctrl: CloudConfigCtrl

    override fun run() {
        if (ctrl.netReceiverEnabled) {
            NetStateReceiver.register(ctrl.context, ctrl, ctrl.dirConfig)
        }

        ctrl.getService(IRetryPolicy::class.java)?.applyRetry(ctrl, ctrl.context, ctrl.matchConditions.customParams)

        // Collects the config id of each service class; build sets services to an empty list.
        val configs = ctrl.services.let {
            val list = ArrayList<String>(it.size)
            it.forEach { clazz ->
                list.add(ctrl.getServiceInfo(clazz).first)
            }
            list
        }

        // Without fireUntilFetched, initialized is set before the listener runs; otherwise
        // compareAndSet below sets it once, after the network step.
        ctrl.dataSourceManager.validateLocalConfigs(ctrl.context, ctrl.hardcodeSources, configs) { _, stateListener ->
            if (!ctrl.fireUntilFetched) {
                ctrl.initialized.set(true)
            }
            stateListener()
            // check net state and request netTraces
            if (ctrl.isNetworkAvailable()) {
                val netRequest = ctrl.requestUpdate()
                ctrl.initialized.compareAndSet(false, true)
                ctrl.log("on ConfigInstance initialized , net checkUpdating ${if (netRequest) "success" else "failed"}, and fireUntilFetched[${ctrl.fireUntilFetched}]\n")
                // to fail unupdated or expired netTraces
                if (!netRequest) ctrl.dataSourceManager.failUnrefreshedConfigs()
            } else {
                // to fail unupdated or expired netTraces
                ctrl.initialized.compareAndSet(false, true)
                ctrl.dataSourceManager.failUnrefreshedConfigs()
            }

        }

    }
}
