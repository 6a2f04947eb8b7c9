package com.oplus.questionnaire.data.mapper

/**
 * Turns one data shape into another.
 */
interface Mapper<I, O> {
    fun map(input: I): O
}
