package com.email.sdk.core

/**
 * Where the app reaches the SDK's agent that tells it of sending: the SDK's [EventBus].
 */
object AgentFactoryHolder {
    @JvmStatic
    val agent: EventBus
        get() = EventBus.instance
}
