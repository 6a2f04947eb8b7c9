package com.email.sdk.provider

/**
 * The result of one of the SDK Exchange engine's sync rounds: 1 when the mailbox is up to date, 0 when the
 * server holds more, a negative value when the round failed (-7 a refused login, -99 another failure).
 */
class OperationResult(val status: Int)
