package com.email.sdk.socket

/**
 * Options of a socket's connect; the SDK's sockets take none yet, so each connect uses its defaults.
 */
class ConnectOptions
