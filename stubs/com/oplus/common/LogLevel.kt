// Stand-in for the NearX SDKs' log level (an SDK core that no registry serves).
package com.oplus.common

enum class LogLevel {
    LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR, LEVEL_NONE
}
