/*
 * Answers device questions. getBrand takes a brand from a system property before Android R and
 * from Build.BRAND otherwise. The isX checks compare that string case-insensitively against fixed
 * names. The theme check chains a brand check, an SDK cutoff and a package-manager system feature.
 * isSupportTaskBar asks an app-feature provider through a content resolver.
 */
package com.android.email.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.TextUtils

import androidx.annotation.VisibleForTesting

import com.android.email.EmailApplication
import com.oplus.compat.os.SystemPropertiesNative
import com.oplus.compat.utils.util.UnSupportedApiVersionException
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object AppFeatureHelperUtils {

    @JvmStatic
    @VisibleForTesting
    fun getDefaultBrand(): String {
        return Build.BRAND
    }

    @JvmStatic
    @SuppressLint("NewApi")
    fun getBrand(): String {
        // R以下取 ro.product.brand.sub
        var result = ""
        try {
            // Before R the sub-brand property is read, falling back to Build.BRAND when it is
            // empty. From R on, Build.BRAND is used directly.
            if (AndroidVersion.isBefore(Build.VERSION_CODES.R)) {
                result = SystemPropertiesNative.get("ro.product.brand.sub", "")
                LogUtils.debug(TAG, "getBrand below R is $result")
                if (TextUtils.isEmpty(result)) {
                    result = getDefaultBrand()
                }
            } else {
                result = getDefaultBrand()
            }
        } catch (throwable: UnSupportedApiVersionException) {
            LogUtils.error(TAG, "getBrand UnSupportException", throwable)
        }
        LogUtils.debug(TAG, "getBrand $result")
        return result
    }

    /**
     * 是否支持OnePlus公司特性
     */
    @JvmStatic
    @VisibleForTesting
    fun hasOnePlusCompanyFeature(context: Context?): Boolean {
        // A device that declares this system feature counts as not supporting the company feature,
        // so the result is the negation.
        val KEY_ONEPLUS_COMPANY_NOT_SUPPORT = "oplus.companyname.not.support"
        // A null context counts as unsupported.
        if (context == null) {
            LogUtils.info(TAG, "isOnePlusCompanyFeature input context is null")
            return false
        }
        val packageManager = context.packageManager
        return !packageManager.hasSystemFeature(KEY_ONEPLUS_COMPANY_NOT_SUPPORT)
    }

    /**
     * 是否保持oneplus公司主题色
     */
    @JvmStatic
    @VisibleForTesting
    fun isKeepOnePlusCompanyTheme(): Boolean {
        // Any other brand returns false before the version or feature checks run.
        if (!AppFeatureHelperUtils.isOnePlus()) {
            LogUtils.info(TAG, "isKeepOnePlusCompanyTheme, current is not oneplus")
            return false
        }
        // 小于等于Android 12的版本也保持原oneplus主题色
        if (Build.VERSION.SDK_INT <= 32) {
            return true
        }
        // From API 33 on, the answer comes from the system feature check on the application
        // context.
        return hasOnePlusCompanyFeature(EmailApplication.getAppContext())
    }

    @JvmStatic
    @VisibleForTesting
    fun isOnePlus(): Boolean {
        // Each call rereads the brand, so every check repeats the property lookup and its logging.
        return "oneplus".equals(AppFeatureHelperUtils.getBrand(), ignoreCase = true)
    }

    @JvmStatic
    @VisibleForTesting
    fun isOppo(): Boolean {
        return "oppo".equals(AppFeatureHelperUtils.getBrand(), ignoreCase = true)
    }

    @JvmStatic
    @VisibleForTesting
    fun isRealme(): Boolean {
        return "realme".equals(AppFeatureHelperUtils.getBrand(), ignoreCase = true)
    }

    @JvmStatic
    fun isSupportTaskBar(context: Context?): Boolean {
        // The launcher taskbar key is queried through the resolver of the context returned by
        // ResourcesUtils.getContextOrDefault.
        val contentResolver = ResourcesUtils.getContextOrDefault(context).contentResolver
        val isSupport = AppFeatureProviderUtils.isFeatureSupport(contentResolver, "com.android.launcher.TASKBAR_ENABLE")
        LogUtils.debug(TAG, "isSupportTaskBar : $isSupport")
        return isSupport
    }

    private const val TAG = "AppFeatureHelperUtils"
}
