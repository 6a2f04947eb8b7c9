/*
 * Resolves the feedback service hosts from an environment and area code held as shared singleton
 * state, then passes both to EnvironmentConstants.
 */
package com.coloros.feedback.env

import kotlin.jvm.JvmStatic

object EnvironmentApi {
    @JvmStatic
    private var env = 0
    @JvmStatic
    private var areaCode = 0
    @JvmStatic
    private var envName = "prod"

    @JvmStatic
    fun getStaticUrl(): String {
        return EnvironmentConstants.getStaticHost(env, areaCode)
    }

    @JvmStatic
    fun getRestUrl(): String {
        return EnvironmentConstants.getRestHost(env, areaCode)
    }

    @JvmStatic
    fun setEnv(newEnv: Int) {
        env = newEnv
    }

    @JvmStatic
    fun setAreaCode(newAreaCode: Int) {
        areaCode = newAreaCode
    }

    object FbAreaCode

    object ENV
    object CDPMode
}
