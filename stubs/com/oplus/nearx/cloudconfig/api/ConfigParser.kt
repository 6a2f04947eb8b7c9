// Stand-in for the NearX cloud-config SDK's service parser (an SDK core that no registry serves): names the config
// that a service interface reads.
package com.oplus.nearx.cloudconfig.api

interface ConfigParser {
    /** The config id of the service, and its version (-1 while none is known). */
    fun getServiceInfo(service: Class<*>): Pair<String, Int>

    companion object {
        private val DEFAULT = object : ConfigParser {
            override fun getServiceInfo(service: Class<*>) = service.simpleName to -1
        }

        fun create(): ConfigParser = DEFAULT

        fun defaultParser(): ConfigParser = DEFAULT
    }
}
