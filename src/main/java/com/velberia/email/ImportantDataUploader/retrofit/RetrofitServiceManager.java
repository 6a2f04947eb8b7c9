package com.velberia.email.ImportantDataUploader.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide holder of one Retrofit instance whose services return RxJava 2 types and parse JSON
 * bodies with Gson.
 */
public class RetrofitServiceManager {

    private Retrofit mRetrofix;
    /**
     * Connect timeout in seconds; reads and writes use the 10-second value below.
     */
    private static final int DEFAULT_CONN_TIMEOUT = 2;
    private static final int DEFAULT_SO_TIMEOUT = 10;

    private static RetrofitServiceManager mInstance = null;

    private RetrofitServiceManager() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(DEFAULT_CONN_TIMEOUT, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(DEFAULT_SO_TIMEOUT, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(DEFAULT_SO_TIMEOUT, TimeUnit.SECONDS);
        String.valueOf(System.currentTimeMillis());

        String baseUrl = "https://collect.mailapp.example/";
        mRetrofix = new Retrofit.Builder()
                .client(okHttpBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())//加入默认的json解析器
                .baseUrl(baseUrl)//服务器地址
                .build();
    }

    public static RetrofitServiceManager getInstance() {
        if (mInstance == null) {
            synchronized (RetrofitServiceManager.class) {
                mInstance = new RetrofitServiceManager();
            }
        }
        return mInstance;
    }

    /**
     * Builds an implementation of the given service interface; paths in its annotations resolve
     * against the base URL.
     */
    public <T> T create(final Class<T> service) {
        return mRetrofix.create(service);

    }
}
