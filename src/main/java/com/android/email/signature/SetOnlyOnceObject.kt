/*
 * Property delegate that keeps the first non-null value written; later writes are ignored, and
 * reads return null until then.
 */
package com.android.email.signature

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SetOnlyOnceObject<T> : ReadWriteProperty<Any?, T?> {
    private var value: T? = null
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        this.value = this.value ?: value
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>) = value
}
