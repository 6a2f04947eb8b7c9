// Stand-in for the NearX cloud-config SDK's query parameters (an SDK core that no registry serves): what a config
// query returns when it finds nothing, and the type the caller asked for.
package com.oplus.nearx.cloudconfig.bean

import java.lang.reflect.Type

class EntityQueryParams(val returnType: Type, val defaultValue: Any? = null)
