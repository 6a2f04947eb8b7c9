/*
 * Gathers shared networking helpers: form content-type constants, a Retrofit builder using Gson
 * and RxJava2, and extensions that turn string maps into request headers or form bodies and read a
 * response's Date header.
 */
@file:JvmName("OkhttpProviderKt")

package com.norvavio.multiwindow.net.base

import java.util.Date
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

const val CONTENT_TYPE_STRING = "Content-Type"
const val FORM_URLENCODED_TYPE_STRING = "application/x-www-form-urlencoded"
val FORM_URLENCODED_TYPE: MediaType = FORM_URLENCODED_TYPE_STRING.toMediaType()

fun OkHttpClient.Builder.addLogInterceptor(): OkHttpClient.Builder{

    return this

}


fun getRetrofitBuilderWithRxGson(): Retrofit.Builder{

    // No base URL is set here, so callers must add one before build.
    return Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

}

fun Map<String,String>.getHeadersRequest(): Request.Builder{
    var builder = Request.Builder()
    forEach {
        // Each map key sets a single header, because header() replaces any earlier value with the
        // same name.
        builder = builder.header(it.key,it.value)
    }
    return builder
}

fun Map<String,String>.toFormBody(): FormBody.Builder {
    var formBodyBuilder = FormBody.Builder()
    forEach {
        // Each pair is added as a form field and URL-encoded by FormBody.
        formBodyBuilder = formBodyBuilder.add(it.key,it.value)
    }
    return formBodyBuilder
}

fun okhttp3.Response.getDate(): Date?{
    // The result is null when the Date header is missing or cannot be parsed as an HTTP date.
    return this.headers.getDate("Date")
}

fun okhttp3.Response.getDateMilliSeconds(): Long?{
    return getDate()?.time
}
