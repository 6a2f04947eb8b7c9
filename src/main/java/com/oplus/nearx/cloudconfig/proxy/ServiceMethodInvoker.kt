/*
 * Pairs a method's parameter description with an EntityAdapter that cloudConfigCtrl picks from the
 * method's generic return type and annotations. Each call hands the service name, the parameters
 * and the arguments to that adapter. The adapter is looked up once, when the invoker is created,
 * and then reused for every call.
 */
package com.oplus.nearx.cloudconfig.proxy

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.EntityAdapter
import com.oplus.nearx.cloudconfig.bean.MethodParams
import com.oplus.nearx.cloudconfig.util.LogUtils

import java.lang.reflect.Method

/**
* ServiceInvocationHandler HandlerMethod entity class
*
* @property adapter EntityAdapter
* @property params MethodParams
*/
internal class ServiceMethodInvoker<ResultT, ReturnT> private constructor(
    private val adapter: EntityAdapter<ResultT, ReturnT>,
    private val params: MethodParams
) : ServiceMethod<ReturnT>() {

    companion object {
        private val TAG = "ServiceMethodInvoker"

        internal fun <ResultT, ReturnT> create(
            ccfit: CloudConfigCtrl,
            method: Method, params: MethodParams
        ): ServiceMethodInvoker<ResultT, ReturnT> =
            ServiceMethodInvoker(createCallAdapter(ccfit, method), params)


        private fun <ResultT, ReturnT> createCallAdapter(
            ctrl: CloudConfigCtrl,
            method: Method
        ): EntityAdapter<ResultT, ReturnT> {
            // The cast is unchecked, so a mismatch between the adapter's real types and ResultT or
            // ReturnT only shows up when its result is used. A lookup failure is logged and then
            // rethrown unchanged, so creation still fails.
            try {
                return ctrl.getEntityAdapter(method.genericReturnType, method.annotations)
                        as EntityAdapter<ResultT, ReturnT>
            } catch (e: RuntimeException) {
                LogUtils.error(TAG, "createCallAdapter Error is ${e.message}", e)
                throw e
            }
        }
    }

    /**
     * All work happens in the adapter. The invoker adds only the stored params.
     */
    override fun invoke(serviceName: String?, args: Array<Any>): ReturnT? =
        adapter.execute(serviceName, params, args)
}
