/*
 * Sends cookie-authenticated HTTP requests for a mail account: one fetches a verification code,
 * one fetches a configuration list, and one either creates an auth code or sends an IMAP setting
 * request. Each result is exposed as LiveData. init must run first: it stores the email, session
 * id and cookie, and builds a Retrofit API whose interceptor attaches the cookie to every request.
 * Each request method creates a fresh MutableLiveData, enqueues its call asynchronously and sets
 * one HttpNetResponse, holding either the throwable or the response. Each call returns a new
 * LiveData, so observers of an earlier call never see later results.
 */
package com.norvavio.multiwindow.ui.login.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import com.velberia.email.activity.setup.ntes.NtesCodeAPI;
import com.norvavio.multiwindow.bean.HttpNetResponse;
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle;
import com.norvavio.multiwindow.net.base.OkHttpProvider;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Holds the per-session request parameters and the API built from them. These are plain instance
 * fields, so they stay unset until init runs and are all replaced if init is called again.
 */
public class NetsLoginViewModel extends BaseViewModelWithBundle {

    private String ntesBaseUrl;
    private NtesCodeAPI mNtesCodeAPI;
    private String mEmail;
    private String mCookie;
    private String mCodeSid;

    public NetsLoginViewModel(@NonNull Application application, @NonNull SavedStateHandle savedStateHandle) {
        super(application, savedStateHandle);
    }

    /**
     * Must run before any request method, because each of those dereferences mNtesCodeAPI. Calling
     * it again rebuilds the client and API with the new values.
     */
    public void init(String ntesBaseUrl, String cookie, String mCodeSid, String mEmail) {
        this.ntesBaseUrl = ntesBaseUrl;
        this.mCookie = cookie;
        this.mCodeSid = mCodeSid;
        this.mEmail = mEmail;

        // The cookie is handed to the interceptor here, so every request made through this client
        // carries that same value.
        OkHttpClient client = OkHttpProvider.getOkhttpBuilder()
                .addInterceptor(new AddCookiesInterceptor(mCookie)).build();

        // Retrofit rejects a null base URL, and a base URL that has a path must end in a slash or
        // this builder throws.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(this.ntesBaseUrl)
                .client(client).build();
        mNtesCodeAPI = retrofit.create(NtesCodeAPI.class);
    }

    public MutableLiveData<HttpNetResponse<Response<ResponseBody>>> getSmsCode() {
        final MutableLiveData<HttpNetResponse<Response<ResponseBody>>> smsLiveData =
                new MutableLiveData<>();
        // The email and session id sent are the ones stored by the last init call.
        Call<ResponseBody> smsCode = mNtesCodeAPI.getSmsCode(mEmail, mCodeSid);
        smsCode.enqueue(new Callback<ResponseBody>() {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit calls onResponse for non-2xx status codes too, so callers must check
                // the response itself. setValue works here because Retrofit on Android delivers
                // callbacks on the main thread.
                smsLiveData.setValue(new HttpNetResponse<>(null, response));
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network and conversion errors arrive here with a null response slot. Callers
                // tell the two outcomes apart by which field of HttpNetResponse is set.
                smsLiveData.setValue(new HttpNetResponse<>(t, null));
            }
        });
        return smsLiveData;
    }

    public MutableLiveData<HttpNetResponse<Response<ResponseBody>>> getConfigInfo() {
        final MutableLiveData<HttpNetResponse<Response<ResponseBody>>> configLiveData =
                new MutableLiveData<>();
        Call<ResponseBody> configCall = mNtesCodeAPI.getConfigList(mEmail, mCodeSid);
        configCall.enqueue(new Callback<ResponseBody>() {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<ResponseBody> call,
                    Response<ResponseBody> response) {
                configLiveData.setValue(new HttpNetResponse<>(null, response));
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                configLiveData.setValue(new HttpNetResponse<>(t, null));
            }
        });
        return configLiveData;
    }



    public MutableLiveData<HttpNetResponse<Response<ResponseBody>>> getAuthCodeAndOpenImap(
            boolean isCreate) {
        final MutableLiveData<HttpNetResponse<Response<ResponseBody>>> authCodeAndOpenImapLiveData =
                new MutableLiveData<>();
        // When isCreate is true, the auth-code creation request is sent; otherwise the IMAP
        // setting request is sent. Both share the same callback handling.
        Call<ResponseBody> authCodeAndOpenImap =
                isCreate ? mNtesCodeAPI.createAuthCode(mEmail, mCodeSid)
                        : mNtesCodeAPI.setImapConfig(mEmail, mCodeSid);
        authCodeAndOpenImap.enqueue(new Callback<ResponseBody>() {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<ResponseBody> call,
                    Response<ResponseBody> response) {
                authCodeAndOpenImapLiveData.setValue(new HttpNetResponse<>(null, response));
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                authCodeAndOpenImapLiveData.setValue(new HttpNetResponse<>(t, null));
            }
        });
        return authCodeAndOpenImapLiveData;
    }


    public static class AddCookiesInterceptor implements Interceptor {
        private String cookie;

        AddCookiesInterceptor(String cookie) {
            this.cookie = cookie;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // With a null cookie the request passes through unchanged.
            if (cookie != null) {
                // addHeader appends rather than replaces, so a Cookie header already on the
                // request is kept alongside this one.
                builder.addHeader("Cookie", cookie);
            }
            return chain.proceed(builder.build());
        }
    }

}
