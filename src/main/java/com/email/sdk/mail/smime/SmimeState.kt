/*
 * Holds one integer state, tagged by the nested State annotation.
 */
package com.email.sdk.mail.smime

class SmimeState(
    /**
     * 状态机
     */
    @State val state: Int
) {

    annotation class State

    companion object
}
