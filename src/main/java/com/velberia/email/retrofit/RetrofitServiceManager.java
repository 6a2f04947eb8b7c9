/*
 * Holds one lazily built Retrofit instance from which every service in this package is created. It
 * uses a 10 s connect timeout, 30 s read and write timeouts, a common header interceptor and the
 * host from URLMap.getOnlineUrlHost() as base URL. getInstanceForSpecialClient builds a separate
 * Retrofit with the same adapter, converter and base URL around a caller's client builder.
 */
package com.velberia.email.retrofit;

import com.velberia.email.statistics.URLMap;
import com.norvavio.mail.appinfo.AppInfo;
import com.norvavio.multiwindow.net.base.OkHttpProvider;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitServiceManager {

    private static final int DEFAULT_CONN_TIMEOUT = 10;
    private static final int DEFAULT_SO_TIMEOUT = 30;

    public static final String TAG = "RetrofitServiceManager";

    private static RetrofitServiceManager mInstance;
    private static final String PARAM_APPKEY = "authorization";//读取用户配置信息地签名参数
    private static final String PARAM_TIMESTAMP = "time";//当前时间戳
    private Retrofit mRetrofix;

    private RetrofitServiceManager() {

        String appKey = AppInfo.getAppKey();

        OkHttpClient.Builder builder = OkHttpProvider.getOkhttpBuilder();
        builder.connectTimeout(DEFAULT_CONN_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_SO_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_SO_TIMEOUT, TimeUnit.SECONDS);

        //添加固定的参数到头部
        String time = String.valueOf(System.currentTimeMillis());
        HttpCommonInterceptor commonInterceptor = new HttpCommonInterceptor.Builder()
                .addHeaderParams(PARAM_APPKEY, appKey)
                .addHeaderParams(PARAM_TIMESTAMP, time)
                .build();
        builder.addInterceptor(commonInterceptor);

        mRetrofix = new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(URLMap.getOnlineUrlHost())
                .build();
    }

    /**
     * Builds the instance on the first call and returns it on later ones.
     */
    public static RetrofitServiceManager getInstance() {
        if (mInstance == null) {
            synchronized (RetrofitServiceManager.class) {
                mInstance = new RetrofitServiceManager();
            }
        }
        return mInstance;
    }

    /**
     * 供特殊请求任务使用，单独设置自己的一次性实例
     * @param builder 特殊拦截器的OkHttpClient.Builder对象实例
     * @return Retrofit
     */
    public static Retrofit getInstanceForSpecialClient(OkHttpClient.Builder builder) {

        // Each call makes a new Retrofit without the common header interceptor, so the caller's
        // builder must supply any headers it needs.
        return new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(URLMap.getOnlineUrlHost())
                .build();
    }

    /**
     * Returns a service implementation backed by the shared client and base URL.
     */
    public <T> T create(Class<T> clazz) {
        return mRetrofix.create(clazz);
    }
}
