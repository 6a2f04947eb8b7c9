package com.android.email.utils

import android.content.ContentResolver
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AnyRes
import androidx.annotation.ArrayRes
import androidx.annotation.BoolRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import androidx.core.content.res.ResourcesCompat
import com.android.email.EmailApplication
import com.android.email.R
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import java.util.Locale
import kotlin.math.abs

/**
 * The utilities for accessing application resources.
 */
object ResourcesUtils {

    /**
     * Read once on first use and cached for the life of the process, so later configuration
     * changes (such as a night mode switch) do not refresh these colors.
     */
    private val accountColorArray: IntArray by lazy {
        return@lazy getResources2().getIntArray(R.array.combined_view_account_colors)
    }

    private val accountColorTypedArray: TypedArray by lazy {
        // NOTE: Caller should invoke TypedArray#recycle().
        return@lazy getResources2().obtainTypedArray(R.array.combined_view_account_colors)
    }

    private val accountColorPaints: Array<Paint> by lazy {
        return@lazy getAccountColors().map {
            Paint().apply { color = it }
        }.toTypedArray()
    }

    /**
     * Get an integer from the resource using the application [Context].
     * @param id A resource [IntegerRes] which is used to retrieve its integer in the resource resolver.
     * @return The integer in the resource.
     * @see Resources.getInteger
     */
    @JvmStatic
    fun getInteger(@IntegerRes id: Int): Int {
        return getInteger(getApplicationContext(), id)
    }

    /**
     * Get an integer from the resource using the application [Context].
     * @param context Application [Context] which is used to retrieve its [Resources] and
     * get the integer from resource resolver.
     * @param id A resource [IntegerRes] which is used to retrieve its integer in the resource resolver.
     * @return The integer in the resource.
     * @see Resources.getInteger
     */
    @JvmStatic
    fun getInteger(context: Context, @IntegerRes id: Int): Int {
        return context.resources.getInteger(id)
    }

    /**
     * Get a localized [Resources] associated with [context] and [locale].
     * @param context The [Context] which is used to create and retrieve the [Resources].
     * @param locale A [Locale] which is used to create and retrieve the [Resources].
     * @return a localized [Resources].
     * @see Context#createConfigurationContext
     */
    @JvmStatic
    fun getLocalizedResources(context: Context, locale: Locale): Resources {
        val config: Configuration = context.resources.configuration
        // The locale is set on the object returned here, not on config, because config belongs to
        // context.resources and the caller's context must keep its own locale.
        val newConfig: Configuration = ObjectConstructInjector.newConfiguration(config)
        newConfig.setLocale(locale)

        // Each call builds a new Context and Resources for the given locale, and the passed
        // context stays unchanged. Callers that need this repeatedly should keep the result.
        return context.createConfigurationContext(newConfig).resources
    }

    /**
     * Get a string from the resource using the application [Context], which is the quantity string.
     *
     * @param id A qualified [PluralsRes] which is used to retrieve its strings in the resource resolver.
     * @param quantity A number of items which must be shown in the user interface.
     * @return The string representing the given quantity.
     * @see Resources.getQuantityString
     */
    @JvmStatic
    fun getQuantityString(@PluralsRes id: Int, quantity: Int): String {
        return getQuantityString(getApplicationContext(), id, quantity)
    }

    /**
     * Get a string from the resource using the application [Context], which is the quantity string.
     *
     * @param id A qualified [PluralsRes] which is used to retrieve its strings in the resource resolver.
     * @param quantity A number of items which must be shown in the user interface.
     * @param formatArgs The format arguments.
     * @return The string representing the given quantity.
     * @see Resources.getQuantityString
     */
    @JvmStatic
    fun getQuantityStringWithArgs(@PluralsRes id: Int, quantity: Int, vararg formatArgs: Any): String {
        return getQuantityStringWithArgs(getApplicationContext(), id, quantity, *formatArgs)
    }

    /**
     * Get a string from the resource using the application [Context], which is the quantity string.
     *
     * @param context Application [Context] which is used to retrieve its [Resources] and
     * get the string from resource resolver.
     * @param id A qualified [PluralsRes] which is used to retrieve its strings in the resource resolver.
     * @param quantity A number of items which must be shown in the user interface.
     * @return The string representing the given quantity.
     * @see Resources.getQuantityString
     */
    @JvmStatic
    fun getQuantityString(context: Context, @PluralsRes id: Int, quantity: Int): String {
        // No formatting happens here, so any placeholder in the chosen plural text is returned as
        // is. Use formatQuantityText or the WithArgs variant to fill it.
        return context.resources.getQuantityString(id, quantity)
    }

    /**
     * Get a string from the resource using the application [Context], which is the quantity string.
     *
     * @param context Application [Context] which is used to retrieve its [Resources] and
     * get the string from resource resolver.
     * @param id A qualified [PluralsRes] which is used to retrieve its strings in the resource resolver.
     * @param quantity A number of items which must be shown in the user interface.
     * @param formatArgs The format arguments.
     * @return The string representing the given quantity.
     * @see Resources.getQuantityString
     */
    @JvmStatic
    fun getQuantityStringWithArgs(context: Context, @PluralsRes id: Int, quantity: Int, vararg formatArgs: Any): String {
        // quantity only selects the plural form. It appears in the text only if it is also passed
        // in formatArgs.
        return context.resources.getQuantityString(id, quantity, *formatArgs)
    }

    /**
     * Get resource name.
     * @param id The resource of info identifier.
     * @param resources The resource in resource category.
     * @return The resource of information name.
     */
    @JvmStatic
    fun getResourceName(resources: Resources?, @AnyRes id: Int): String {
        // A null resources falls back to the application resources. The ?: below only takes effect
        // when NotFoundException is caught, giving the decimal id as a string. Any other exception
        // still propagates.
        return try {
            val res = resources ?: getResources2()
            "R.${res.getResourceTypeName(id)}.${res.getResourceEntryName(id)}"
        } catch (ignore: Resources.NotFoundException) {
            null
        } ?: id.toString()
    }

    /**
     * Get the application [Resources].
     * @return application [Resources].
     */
    @JvmStatic
    fun getResources2(): Resources {
        return getApplicationContext().resources
    }

    /**
     * Width in pixels, read from the application resources on every call rather than cached.
     */
    @JvmStatic
    fun getScreenWidth() = getApplicationContext().resources.displayMetrics.widthPixels

    /**
     * Get a string value from the extended properties.
     *
     * See values/res/strings.xml.
     *
     * @param id A qualified resource id.
     * @return A string matching the specified resource id.
     * @see Context.getString
     */
    @JvmStatic
    fun getString(@StringRes id: Int):String {
        // Resolved with the application context, so this follows the application configuration,
        // not that of any activity.
        return getApplicationContext().getString(id)
    }

    /**
     * Get a string value from the extended properties with specified formatting.
     *
     * @param id A qualified resource id.
     * @param formatArgs Format arguments.
     * @return A string matching the specified resource id.
     * @see Context.getString
     */
    @JvmStatic
    fun getStringWithArgs(@StringRes id: Int, vararg formatArgs: Any): String {
        return getApplicationContext().getString(id, *formatArgs)
    }

    /**
     * Get the string array.
     *
     * @param id A qualified resource id.
     * @return The string array.
     * @see Resources.getStringArray
     */
    @JvmStatic
    fun getStringArray(@ArrayRes id: Int): Array<String> {
        return getStringArray(getApplicationContext(), id)
    }

    /**
     * Get the string array.
     *
     * @param id A qualified resource id.
     * @return The string array.
     * @see Resources.getStringArray
     */
    @JvmStatic
    fun getStringArray(context: Context, @ArrayRes id: Int): Array<String> {
        return context.resources.getStringArray(id)
    }

    /**
     * For some reason we read a number of float dimensions from resources.  That's
     * not possible, though.  They're always dimen.  So here's the special value parser.
     *
     * @param id The resource id for which to return the value as a dimension.
     */
    @JvmStatic
    fun getDimension(@DimenRes id: Int): Float {
        return getDimension(getApplicationContext(), id)
    }

    /**
     * For some reason we read a number of float dimensions from resources.  That's
     * not possible, though.  They're always dimen.  So here's the special value parser.
     *
     * @param context The Context which is used to retrieve it.
     * @param id The resource id for which to return the value as a dimension.
     */
    @JvmStatic
    fun getDimension(context: Context, @DimenRes id: Int): Float {
        val resources: Resources = context.resources
        return getDimension(resources, id);
    }

    /**
     * For some reason we read a number of float dimensions from resources.  That's
     * not possible, though.  They're always dimen.  So here's the special value parser.
     *
     * @param res The Resources which is used to retrieve it.
     * @param id The resource id for which to return the value as a dimension.
     */
    @JvmStatic
    fun getDimension(res: Resources, @DimenRes id: Int): Float {
        // Passing true resolves references, so an entry that points at another resource is
        // followed to its final value.
        val value = TypedValue();
        res.getValue(id, value, true);
        // getFloat reinterprets the raw data bits as a float with no unit conversion. Only values
        // stored as plain floats come back meaningful.
        return value.getFloat();
    }

    /**
     * Determine if the device is in landscape orientation
     */
    fun isLandscape(context: Context): Boolean {
        val resources: Resources = context.resources
        return isLandscape(resources)
    }

    /**
     * Determine if the input resources are in landscape orientation
     */
    fun isLandscape(resources: Resources): Boolean {
        // Only ORIENTATION_LANDSCAPE counts. Portrait and undefined orientations both return
        // false.
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Determine whether the night mode is enabled.
     * @return `true`: if night mode is enabled; `false`: otherwise.
     */
    @JvmStatic
    fun isNightMode(): Boolean {
        return isNightMode(getApplicationContext())
    }

    /**
     * Determine whether the night mode is enabled with the specified context
     * [Context] context (commonly the [Application])
     * if night mode is enabled in Color COUI.
     *
     * @param context a context [Context] which is from application or other component.
     * @return `true`: night mode is enabled; `false`: otherwise.
     */
    @JvmStatic
    fun isNightMode(context: Context): Boolean {
        // The dark mode library class may be absent at runtime on some devices. The resulting
        // NoClassDefFoundError is treated as light mode, while other errors still propagate.
        return try {
            COUIDarkModeUtil.isNightMode(context)
        } catch (e: NoClassDefFoundError) {
            LogUtils.error("ResourcesUtils", "user phone do not support darkMode. " + e.message)
            false
        }
    }

    /**
     * Returning a non-null context.
     * @param context nullable context [Context].
     * @return a non-null context [Context].
     */
    @JvmStatic
    fun getContextOrDefault(context: Context?): Context {
        // A null context falls back to the application context, so the result is never null.
        return context ?: getApplicationContext()
    }

    /**
     * Formats a confusing "Quantity Text" returned by [Resources.getQuantityText]
     * and formats the "Quantity Text" based on the count and returns a [String].
     *
     * @param context application [Context].
     * @param id      qualified plural resource id [PluralsRes].
     * @param count   quantity count.
     * @return A [String] after formatting the "Quantity Text" by count.
     */
    @JvmStatic
    fun formatQuantityText(context: Context, @PluralsRes id: Int, count: Int): String {
        // The plural form is chosen by count, and the same count is then the only format argument.
        // For example, with "%d messages" and count 3, the result is "3 messages". String.format
        // uses the default locale, not the context's locale, and throws if the text needs more
        // than one argument.
        val quantityText: CharSequence = context.resources.getQuantityText(id, count)
        // getQuantityText() returns the raw text with its placeholder, so the count is formatted in here.
        return String.format(quantityText.toString(), count)
    }

    /**
     * @param accountId ID of the sender account.
     * @return a color suitable for use in the UI to represent the sender of the
     * message.
     */
    @JvmStatic
    fun getAccountColor(accountId: Long): Int {
        // The color depends only on the account ID, so the same account always maps to the same
        // color.
        val position = getAccountColorIndex(accountId)
        return getAccountColors()[position]
    }

    /**
     * Get a boolean value from the extended properties.
     *
     * @param id A qualified resource id.
     * @return A boolean value matching the specified resource id.
     * @see Resources.getBoolean
     */
    @JvmStatic
    fun getBoolean(@BoolRes id: Int): Boolean {
        return getBoolean(getApplicationContext(), id)
    }

    /**
     * Get a boolean value from the extended properties.
     *
     * @param context The [Context] is used to get the [Resources] and retrieve
     * its boolean from resource resolver.
     * @param id A qualified resource id.
     * @return A boolean value matching the specified resource id.
     * @see Resources.getBoolean
     */
    @JvmStatic
    fun getBoolean(context: Context, @BoolRes id: Int): Boolean {
        return context.resources.getBoolean(id)
    }

    /**
     * Returns a color associated with a particular resource ID.
     * Starting in M, the returned color will be styled for the specified Context's theme.
     *
     * @param id The desired resource identifier.
     * @return A single color value in the form 0xAARRGGBB.
     * @see Resources.getColor
     */
    @ColorInt
    @JvmStatic
    @JvmOverloads
    fun getColor(@ColorRes id: Int, theme: Resources.Theme? = null): Int {
        // Reads from the application resources whatever the theme's origin. A null theme returns
        // the unthemed color.
        return getResources2().getColor(id, theme)
    }

    @JvmStatic
    fun getContentResolver(): ContentResolver {
        return getApplicationContext().contentResolver
    }

    /**
     * Get the application [Context].
     * @return application [Context].
     */
    @JvmStatic
    fun getApplicationContext(): Context {
        return EmailApplication.getContext()
    }

    /**
     * Get the density scale factor for the screen.
     * @return the value to multiply by some specific `dp` value to convert to the final `px` value.
     */
    fun getDensity(): Float {
        // Uses the system resources, not the application ones, so any app-level configuration
        // override is ignored. This differs from getDensityDpi, which reads the application
        // configuration.
        return Resources.getSystem().displayMetrics.density
    }

    /**
     * Retrieve the current resource configuration [Configuration],
     * return [Configuration.densityDpi].
     * @return The device currently [Configuration.densityDpi].
     */
    @JvmStatic
    fun getDensityDpi(): Int {
        return getDensityDpi(getApplicationContext())
    }

    /**
     * Retrieve the resource configuration [Configuration] from the [Context] which is specified,
     * return [Configuration.densityDpi].
     * @return The device currently [Configuration.densityDpi].
     */
    fun getDensityDpi(context: Context): Int {
        return getDensityDpi(context.resources)
    }

    /**
     * Retrieve the resource configuration [Configuration] from the [Resources] which is specified,
     * return [Configuration.densityDpi].
     * @return The density is suitable for use in choosing resources.
     */
    fun getDensityDpi(resources: Resources): Int {
        // Reflects the configuration of the given resources, which can differ from the system
        // density returned by getDensity.
        val configuration: Configuration = resources.configuration
        return configuration.densityDpi
    }

    /**
     * Get a dimension value of the extended properties, in resource pixel units.
     *
     * @param id The resource id.
     * @return a dimension value in pixels.
     */
    @JvmStatic
    fun getDimensionPixelOffset(@DimenRes id: Int): Int {
        return getDimensionPixelOffset(getApplicationContext(), id)
    }

    /**
     * Get a dimension value of the extended properties, in resource pixel units.
     *
     * @param context The `Context` is used to retrieve the resource.
     * @param id The resource id.
     * @return a dimension value in pixels.
     */
    @JvmStatic
    fun getDimensionPixelOffset(context: Context, @DimenRes id: Int): Int {
        // Truncates the pixel value, unlike getDimensionPixelSize, which rounds and keeps any
        // non-zero size at least 1 pixel.
        return context.resources.getDimensionPixelOffset(id)
    }

    /**
     * Get a dimension value of the extended properties, in resource pixel units.
     * The wrapper is for preventing crash.
     *
     * @param id The resource id.
     * @return a dimension value in pixels.
     */
    @JvmStatic
    fun getDimensionPixelSize(@DimenRes id: Int): Int {
        return getDimensionPixelSize(getApplicationContext(), id)
    }

    /**
     * Get a dimension value of the extended properties, in resource pixel units.
     * The wrapper is for preventing crash.
     *
     * @param context The `Context` is used to retrieve the resource.
     * @param id The resource id.
     * @return a dimension value in pixels, `0` on failure.
     */
    @JvmStatic
    fun getDimensionPixelSize(context: Context, @DimenRes id: Int): Int {
        // Any failure, including a missing resource, is logged and turned into 0, so callers
        // cannot tell a missing dimension from a real zero.
        return runCatching {
            context.resources.getDimensionPixelSize(id)
        }.onFailure {
            LogUtils.info("ResourcesUtils", "getDimensionPixelSize Exception: $it")
        }.getOrDefault(0)
    }

    /**
     * Return a drawable object associated with a particular resource ID.
     * Starting in Lollipop, the returned drawable will be styled for the specified Context's theme.
     *
     * @param id The desired resource identifier.
     * @param theme The Theme to apply to the current drawable.
     * @return null or Drawable that has taken the theme into account.
     */
    @JvmStatic
    @JvmOverloads
    fun getDrawable(@DrawableRes id: Int, theme: Resources.Theme? = null): Drawable? {
        // Always resolved through the application resources. The theme only affects styling, and
        // the result may be null.
        return ResourcesCompat.getDrawable(getResources2(), id, theme)
    }

    /**
     * Get identifier of the particular name of the resources.
     *
     * @param context The `Context` is used to retrieve the [Resources].
     * @param name The name that discerns the resource.
     * @param defType Default resource type to find, if "type/"
     * is not included in the name.
     * @param defPackage Default package to find, if "package:"
     * is not included in the name.
     */
    @JvmStatic
    fun getResourceId(context: Context, name: String, defType: String, defPackage: String): Int {
        // Returns 0 when no resource matches, and 0 is never a valid resource id.
        return context.resources.getIdentifier(name, defType, defPackage)
    }

    /**
     * Get identifier of the particular name of the resources.
     *
     * @param name The name that discerns the resource.
     * @param defType Default resource type to find, if "type/"
     * is not included in the name.
     * @param defPackage Default package to find, if "package:"
     * is not included in the name.
     */
    @JvmStatic
    fun getResourceId(name: String, defType: String, defPackage: String): Int {
        return getResourceId(getApplicationContext(), name, defType, defPackage)
    }

    /**
     * Get the int array.
     *
     * @param id A qualified resource id.
     * @return The int array.
     * @see Resources.getIntArray
     */
    @JvmStatic
    fun getIntArray(@ArrayRes id: Int): IntArray {
        return ResourcesUtils.getIntArray(ResourcesUtils.getApplicationContext(), id)
    }

    /**
     * Get the int array.
     *
     * @param id A qualified resource id.
     * @return The int array.
     * @see Resources.getIntArray
     */
    @JvmStatic
    fun getIntArray(context: Context, @ArrayRes id: Int): IntArray {
        return context.resources.getIntArray(id)
    }

    /**
     * Get account color index for specified account ID, which is [Long].
     * @param accountId ID of the account.
     * @return color index.
     */
    @VisibleForTesting
    fun getAccountColorIndex(accountId: Long): Int {
        // The remainder is taken on Long before toInt, so it always lies strictly between -size
        // and size and the conversion cannot overflow. abs folds negative results into range. With
        // 8 colors, ID 1 gives 0, ID 9 gives 0, ID 10 gives 1, and ID 0 gives |-1| = 1. An empty
        // color array throws ArithmeticException.
        return abs(((accountId - 1) % getAccountColors().size).toInt())
    }

    /**
     * Get Email App account colors.
     * @return color array of account colors in the integer type [Int].
     * @see Color
     */
    fun getAccountColors(): IntArray {
        return accountColorArray
    }
}
