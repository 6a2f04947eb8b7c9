package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.api.AreaHost

class FixedAreaCodeHost : AreaHost {
    private lateinit var areaCode: String
    /**
     * areaCode must be assigned before this call, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    override fun getAreaCode()= areaCode
}
