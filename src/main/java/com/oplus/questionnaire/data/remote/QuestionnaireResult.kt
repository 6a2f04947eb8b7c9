/*
 * Outcome of a questionnaire operation: a success value or a nullable throwable.
 */
package com.oplus.questionnaire.data.remote

sealed class QuestionnaireResult<out T> {
    data class Success<out T>(val value: T) : QuestionnaireResult<T>()
    data class Failure(val throwable: Throwable?) : QuestionnaireResult<Nothing>()
}
