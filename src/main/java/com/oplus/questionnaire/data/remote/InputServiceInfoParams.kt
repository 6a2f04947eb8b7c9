/*
 * Body of the getContent request: a module id plus optional service info and timestamp.
 */
package com.oplus.questionnaire.data.remote

import com.oplus.questionnaire.data.entity.ServiceContentsInfo

data class InputServiceInfoParams(
    var moduleId: String,
    var serviceInfo: List<ServiceContentsInfo.ServiceInfoParams>?,
    var timestamp: Long?
)
