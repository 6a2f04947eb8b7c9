/*
 * Inline helpers that run the given block only when the result is the matching case and do nothing
 * otherwise.
 */
@file:JvmName("QuestionnaireResultKt")

package com.oplus.questionnaire.data.remote

inline fun <T> QuestionnaireResult<T>.doSuccess(success: (T) -> Unit) {
    if (this is QuestionnaireResult.Success<T>) success.invoke(value)
}

inline fun <T> QuestionnaireResult<T>.doFailure(failure: (Throwable?) -> Unit) {
    if (this is QuestionnaireResult.Failure) failure.invoke(throwable)
}
