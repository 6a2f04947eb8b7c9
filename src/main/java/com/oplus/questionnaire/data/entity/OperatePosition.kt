/*
 * Immutable value describing one operate position in questionnaire content.
 */
package com.oplus.questionnaire.data.entity

data class OperatePosition(val appId: String, val num: String, val sort: Int, val strategyNum: Int)
