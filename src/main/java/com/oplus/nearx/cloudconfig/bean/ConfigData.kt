/*
 * Identifies one config by id, type and version, and compares and hashes all three together.
 */
package com.oplus.nearx.cloudconfig.bean

class ConfigData(
    val configId: String,
    val configType: Int,
    val configVersion: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is ConfigData) {
            if (configId != other.configId) return false
            if (configType != other.configType) return false
            if (configVersion != other.configVersion) return false
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // With configType 1, configVersion 2 and an id hash of h, the result is 31*(31*h+1)+2 =
        // 961h+33.
        var hashValue = configId.hashCode()
        hashValue = 31 * hashValue + configType.hashCode()
        hashValue = 31 * hashValue + configVersion.hashCode()
        return hashValue
    }

    override fun toString(): String {
        return "ConfigData(configId=$configId, configType=$configType, configVersion=$configVersion)"
    }


}
