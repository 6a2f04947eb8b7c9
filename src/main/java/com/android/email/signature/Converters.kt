package com.android.email.signature

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.TypeConverter

/**
 * Room converters between LiveData wrappers and plain column values. Reads return the wrapper's
 * current value, or null if it was never set.
 */
class Converters {
    @TypeConverter
    fun fromBoolean(value: Boolean?) = MutableLiveData(value)

    @TypeConverter
    fun fromInteger(value: Int?) = MutableLiveData(value)

    @TypeConverter
    fun fromIntegerToMediator(value: Int?) = MediatorLiveData<Int>().apply { this.value = value }

    @TypeConverter
    fun toBoolean(value: MutableLiveData<Boolean>) = value.value

    @TypeConverter
    fun toInteger(value: MutableLiveData<Int>) = value.value

    @TypeConverter
    fun toStringValue(value: MutableLiveData<String>) = value.value

    @TypeConverter
    fun toIntegerFromMediator(value: MediatorLiveData<Int>) : Int? = value.value
    @TypeConverter
    fun fromString(value: String?) = MutableLiveData(value)


}
