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

    /**
     * Room converts on its own threads, where LiveData takes a value only by posting it to the main
     * thread (ahead of the query's own result).
     */
    @TypeConverter
    fun fromIntegerToMediator(value: Int?) = MediatorLiveData<Int>().apply { postValue(value) }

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
