// Stand-in for the NearX cloud-config SDK's query converter (an SDK core that no registry serves): maps a query's
// field names onto the stored columns.
package com.oplus.nearx.cloudconfig.api

interface QueryConverter {
    fun convertQuery(value: Map<String, String>): Map<String, String>
}
