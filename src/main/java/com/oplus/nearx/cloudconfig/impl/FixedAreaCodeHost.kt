package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.api.AreaHost

class FixedAreaCodeHost(private val areaCode: String) : AreaHost {
    /**
     * The area code given at construction, the same on every call.
     */
    override fun getAreaCode()= areaCode
}
