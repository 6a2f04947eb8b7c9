// Stand-in for the NearX cloud-config SDK's parameter handler (an SDK core that no registry serves): puts one
// argument of a service method into the query.
package com.oplus.nearx.cloudconfig.proxy

import com.oplus.nearx.cloudconfig.bean.EntityQueryParams

interface ParameterHandler<H> {
    fun handle(params: EntityQueryParams, value: H?)
}
