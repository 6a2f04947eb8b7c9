package com.android.email.utils.uiconfig

import androidx.activity.ComponentActivity
import androidx.annotation.DimenRes
import androidx.annotation.IntegerRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.android.email.utils.ResourcesUtils
import com.garberex.responsiveui.config.ResponsiveUIConfig
import java.util.HashMap
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Finds a [ResponsiveUIConfig] for the given [ComponentActivity] from the map.
 *
 * This extension function simplifies retrieving the config associated with a specific activity instance.
 *
 * @param activity The activity instance for which to find the config.
 * @return The [ResponsiveUIConfig] instance, or null if not found.
 */
fun HashMap<Int, ResponsiveUIConfig>.findConfigForActivity(activity: ComponentActivity): ResponsiveUIConfig? {
    // Entries must be stored under activity.hashCode(), because lookup uses no other key.
    return this[activity.hashCode()]
}

/**
 * Lifecycle-aware coroutine launcher.
 *
 * Launches a coroutine that is automatically cancelled when the LifecycleOwner is destroyed.
 */
fun LifecycleOwner.launchInLifecycle(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job {
    // lifecycleScope is cancelled when the owner reaches DESTROYED. By default it dispatches on
    // Dispatchers.Main.immediate, so with the default context and start, the block starts at once
    // when called on the main thread.
    return lifecycleScope.launch(context, start, block)
}

/**
 * Lazily initializes an integer resource.
 *
 * @param resId The resource ID of the integer.
 * @return A [Lazy] instance providing the integer value.
 */
fun lazyInteger(@IntegerRes resId: Int): Lazy<Int> =
    lazy { ResourcesUtils.getInteger(resId) }

/**
 * Lazily initializes an empty [HashMap].
 */
fun <K, V> lazyMap(): Lazy<HashMap<K, V>> = lazy { HashMap() }

/**
 * Lazily initializes a dimension resource as a pixel offset.
 *
 * @param resId The resource ID of the dimension.
 * @return A [Lazy] instance providing the pixel offset as an integer.
 */
fun lazyPixelOffset(@DimenRes resId: Int): Lazy<Int> =
    lazy { ResourcesUtils.getDimensionPixelOffset(resId) }

/**
 * Lazily initializes a dimension resource as a pixel size.
 *
 * @param resId The resource ID of the dimension.
 * @return A [Lazy] instance providing the pixel size as an integer.
 */
fun lazyPixelSize(@DimenRes resId: Int): Lazy<Int> =
    lazy { ResourcesUtils.getDimensionPixelSize(resId) }
