/*
 * Converts failures from suspending socket I/O into the SDK's own exception types. The wrapper
 * runs a block and sends java IOException through the class-name mapping, while closed-channel and
 * illegal-state errors become the generic SDK IOException.
 */
package com.email.sdk.socket

import java.io.IOException
import kotlinx.coroutines.channels.ClosedSendChannelException

// Maps the platform exception to the SDK's own type by its simple class name.
fun IOException.toSdkException(defaultMsg:String?=null):Exception{
    // Matches the exact simple name, so a subclass with any other name falls to the generic case.
    return when(this::class.simpleName){
        "UnknownHostException" -> com.email.sdk.customUtil.jdk.UnknownHostException(defaultMsg?:message, this)
        "ConnectException" -> com.email.sdk.customUtil.jdk.ConnectException(defaultMsg?:message, this)
        else -> com.email.sdk.customUtil.jdk.IOException(defaultMsg?:message, this)
    }
}


suspend fun <T> tryWrapKtorIOException(block:suspend ()->T):T{
    try {
        return block()
    }catch (e:IOException){
        throw e.toSdkException()
    }catch (e:ClosedSendChannelException){
        throw com.email.sdk.customUtil.jdk.IOException(e.message, e)
    }catch (e:IllegalStateException){
        throw com.email.sdk.customUtil.jdk.IOException(e.message, e)
    }
}
