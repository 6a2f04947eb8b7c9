// Stand-in for the NearX cloud-config SDK's service lookup (an SDK core that no registry serves).
package com.oplus.nearx.cloudconfig.api

interface ServiceProvider {
    /** The registered service of that class, or null. */
    fun <T> getService(clazz: Class<T>): T?
}
