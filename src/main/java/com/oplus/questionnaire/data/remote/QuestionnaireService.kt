/*
 * Retrofit API with one POST call that sends the header map and request body and returns the
 * parsed QuestionnaireDto or null. create() joins an OkHttp client that has thirty-second timeouts
 * and body-level logging to Gson conversion against a fixed base URL. Each call to create builds a
 * new client and service.
 */
package com.oplus.questionnaire.data.remote

import com.android.email.utils.LogUtils
import com.oplus.questionnaire.data.entity.QuestionnaireDto
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface QuestionnaireService {
    @POST("operate_service/v1/prod/get_content")
    suspend fun getContent(
        @HeaderMap header: HashMap<String, String>,
        @Body inputServiceInfoParams: InputServiceInfoParams
    ): QuestionnaireDto?

    companion object {
        private const val BASE_URL = "https://api.example/"
        private const val COMMON_TIME_OUT_SEC = 30L
        private const val HTTP_LOGGER_TAG = "QuestionnaireNetworkHelper"

        fun create(): QuestionnaireService {
            val httpLoggingInterceptor = HttpLoggingInterceptor { message ->
                if (LogUtils.isLogEnabled()) {
                    LogUtils.debug(HTTP_LOGGER_TAG, message)
                }
            }
            // BODY level logs request and response lines, headers and full bodies.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)

            // Connect, read and write each time out after 30 seconds.
            val client = OkHttpClient.Builder()
                .connectTimeout(COMMON_TIME_OUT_SEC, TimeUnit.SECONDS)
                .readTimeout(COMMON_TIME_OUT_SEC, TimeUnit.SECONDS)
                .writeTimeout(COMMON_TIME_OUT_SEC, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .build()

            return Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(BASE_URL)
                .client(client)
                .build()
                .create(QuestionnaireService::class.java)
        }
    }
}
