package db

/**
 * The seed of the SDK's random numbers (com.email.sdk.customUtil.jdk.Math): the clock's nanosecond
 * count, so each run draws another sequence.
 */
object SeedSource {
    fun seed(): Long = System.nanoTime()
}
