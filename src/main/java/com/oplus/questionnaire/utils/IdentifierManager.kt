/*
 * Gets the VAID identifier, preferring StdIDSDK and falling back to calling getVAID by reflection
 * on the platform IdProviderImpl class. initSdk must run first: it initialises the SDK and
 * resolves that class, an instance of it and its method into the three shared fields that
 * invokeMethod later reads. Errors are logged, not thrown, so when the class cannot be loaded the
 * fields stay null and getVAID returns null.
 */
package com.oplus.questionnaire.utils

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.android.email.utils.LogUtils
import com.oplus.stdid.sdk.StdIDSDK
import java.lang.reflect.Method
import kotlin.jvm.JvmStatic

@SuppressLint("PrivateApi")
object IdentifierManager {
    private const val TAG = "IdentifierManager"

    @VisibleForTesting
    internal var mClass: Class<*>? = null
    @VisibleForTesting
    internal var mIdProviderImpl: Any? = null
    @VisibleForTesting
    internal var mGetVAIDMethod: Method? = null

    /**
     * isSupport()  true, 实现类方式获取
     * false, 反射方式获取
     */
    @JvmStatic
    @WorkerThread
    fun getVAID(context: Context): String? {
        return if (StdIDSDK.isSupported()) {
            StdIDSDK.getVAID(context)
        } else {
            // Fallback path: returns null if initInvokeMethod has not run or could not resolve the
            // instance and method.
            invokeMethod(context, mGetVAIDMethod)
        }
    }

    @JvmStatic
    @WorkerThread
    fun clearSdk(context: Context) {
        LogUtils.debug(TAG, "clearSdk")
        StdIDSDK.clear(context)
    }

    /**
     * VAID SDK 初始化接口
     */
    @JvmStatic
    fun initSdk(context: Context) {
        LogUtils.debug(TAG, "initSdk")
        StdIDSDK.init(context)
        initInvokeMethod()
    }

    @VisibleForTesting
    internal fun initInvokeMethod() {
        LogUtils.debug(TAG, "initInvokeMethod")
        try {
            // for com.android.id.impl.IdProviderImpl
            mClass = Class.forName("com.android.id.impl.IdProviderImpl")
            // This needs a public no-argument constructor; if it throws, the catch skips the
            // getMethod lookup, leaving mGetVAIDMethod unset.
            mIdProviderImpl = mClass?.newInstance()
            mGetVAIDMethod = mClass?.getMethod("getVAID", Context::class.java)
        } catch (throwable: Throwable) {
            LogUtils.error(TAG, "initInvokeMethod error: ${throwable.message}")
        }
    }

    @VisibleForTesting
    internal fun invokeMethod(context: Context, method: Method?): String? {
        if (mIdProviderImpl != null && method != null) {
            try {
                // A non-String result would throw ClassCastException, which the catch below turns
                // into a null return.
                return method.invoke(mIdProviderImpl, context) as String?
            } catch (throwable: Throwable) {
                LogUtils.error(TAG, "invokeMethod error: ${throwable.message}")
            }
        } else {
            LogUtils.warn(TAG, "invokeMethod -> IdProviderImpl = " +
                    " $mIdProviderImpl or method = $method is null!!"
            )
        }
        return null
    }
}
