/*
 * Implements IEnvironment with fixed hosts; both methods ignore env and areaCode, so every setting
 * returns the same URL.
 */
package com.coloros.feedback.env

object EnvironmentConstants : IEnvironment {
    override fun getStaticHost(env: Int, areaCode: Int): String {
        return "https://static-cn-feedback.example"
    }

    override fun getRestHost(env: Int, areaCode: Int): String {
        return "https://rest-cn-feedback.example"
    }

}
