package com.coloros.feedback.env

/**
 * The feedback hosts for an environment and area.
 */
interface IEnvironment {
    fun getStaticHost(env: Int, areaCode: Int): String

    fun getRestHost(env: Int, areaCode: Int): String
}
