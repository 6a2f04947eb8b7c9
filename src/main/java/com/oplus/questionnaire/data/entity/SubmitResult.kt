/*
 * Reports, as a single flag, whether a submit call succeeded.
 */
package com.oplus.questionnaire.data.entity

data class SubmitResult(
    val success: Boolean
)
