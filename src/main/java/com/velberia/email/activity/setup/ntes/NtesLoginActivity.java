/*
 * Runs an SMS-verification step of mail account setup. It reads a cookie, a code sid and an
 * address from the launching intent, builds a Retrofit client that sends that cookie on each
 * request, and fetches the SMS code and target number to show the user. The user sends the SMS
 * through a messaging app and then confirms, which requests the account's config list. Depending
 * on the returned imap flag, it asks for an auth code either directly or through the imap
 * endpoint, falling back to the direct call when the imap reply carries no code. A received auth
 * code is forwarded with the original provider extras to NtesAuthCodeActivity.
 */
package com.velberia.email.activity.setup.ntes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.email.statistics.ExceptionUtils;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.PageViewEvent;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mailstat.crashhandler.LogUtil;
import com.norvavio.multiwindow.net.base.OkHttpProvider;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.internal.EverythingIsNonNull;

/**
 * @Description: 网易邮箱sms登录页面
 */
public class NtesLoginActivity extends NtesBaseActivity {

    /**
     * Both views are looked up in initView and filled by setSmsCode with the value part
     * highlighted.
     */
    private TextView mSmsCodeTextView;
    private TextView mSmsNumberTextView;
    // 短信验证码
    private String mSmsCode = "9988";
    // 验证码发送号码
    private String mSmsNumber = "1069 8163 0163 222";
    /**
     * Comes from the launching intent. Its domain picks the config host, and it is sent as the
     * first argument of every NtesCodeAPI call.
     */
    private String mEmail;
    /**
     * Sent as the Cookie header on every request through AddCookiesInterceptor; an empty or
     * missing value makes initData close the page.
     */
    private String mCookie;
    /**
     * Passed as the second argument of every NtesCodeAPI call; an empty or missing value makes
     * initData close the page.
     */
    private String mCodeSid;
    /**
     * Built in initData from the address's domain and used as the Retrofit base URL.
     */
    private String ntesBaseUrl;
    /**
     * Null until initRetrofit runs, so every request method depends on onCreate having reached
     * that call.
     */
    private NtesCodeAPI mNtesCodeAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ntes_login);
        // Order matters: initData needs no views, but initRetrofit needs the cookie and base URL
        // set by initData, and getSmsCode needs the API created by initRetrofit.
        initView();
        initData();
        // 参数缺失时页面已关闭，不再发起请求
        if (isFinishing()) {
            return;
        }
        initRetrofit();
        getSmsCode();
    }

    private void initView() {
        mSmsCodeTextView = findViewById(R.id.ntes_verification_code_tv);
        mSmsNumberTextView = findViewById(R.id.ntes_send_to_tv);
    }

    private void initRetrofit() {
        // The interceptor captures mCookie at build time, so a later change to the field does not
        // reach this client.
        OkHttpClient okHttpClient = OkHttpProvider.getOkhttpBuilder()
                .addInterceptor(new AddCookiesInterceptor(mCookie))
                .build();
        // Retrofit requires a base URL ending in '/', which the format in initData supplies.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ntesBaseUrl)
                .client(okHttpClient)
                .build();
        mNtesCodeAPI = retrofit.create(NtesCodeAPI.class);
    }

    private void initData() {
        // Each field keeps its current value when the extra is absent, which on a fresh activity
        // is null.
        mCookie = getIntent().hasExtra("cookie") ? getIntent().getStringExtra("cookie") : mCookie;
        mCodeSid = getIntent().hasExtra("code_sid") ? getIntent().getStringExtra("code_sid") : mCodeSid;
        mEmail = getIntent().hasExtra("email") ? getIntent().getStringExtra("email") : mEmail;
        ntesBaseUrl = String.format("https://config.mail.%s/", mEmail.split("@")[1]);
        // Finishing here is what makes onCreate's isFinishing check skip building the client and
        // sending the first request.
        if (TextUtils.isEmpty(mCookie) || TextUtils.isEmpty(mCodeSid)) {
            Utility.showToast(R.string.account_setup_failed_ioerror);
            finish();
        }
    }

    public void onClick(View view) {
        // Views with other ids are ignored.
        int id = view.getId();
        if (id == R.id.ntes_send_message_bt) {
            // 发送短信
            sendSMS();
        } else if (id == R.id.ntes_had_send_bt) {
            // 已发送短信，跳转授权页
            getConfigInfo();
        }
    }

    /**
     * 获取认证码并开启imap/pop3服务
     * isOauth： true 通过auth方式授权  false 通过imap/pop3授权开启服务
     */
    private void getAuthCodeAndOpenImap(boolean isOauth) {
        showProgressDialog();
        // true asks for an auth code directly; false goes through the imap/pop3 setup call, whose
        // reply may or may not include a code.
        Call<ResponseBody> authCodeCall = isOauth ? mNtesCodeAPI.createAuthCode(mEmail, mCodeSid) : mNtesCodeAPI.setImapConfig(mEmail, mCodeSid);
        authCodeCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A response without a body, which Retrofit gives for non-2xx statuses, skips
                    // straight to dismissing the dialog with no message.
                    if (response.body() != null) {
                        String json = response.body().string();
                        LogUtil.d("NTESLogin", "NTES Login get AuthCode response received");
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            // When the direct call succeeds without an authCode, nothing happens
                            // beyond dismissing the dialog.
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            // 无论是通过imap/pop3而创建的auth, 都统一为通过auth获取认证码而跳转授权页
                            if (dataJson.has("authCode")) {
                                String authCode = dataJson.getString("authCode");
                                startAuthActivity(authCode);
                            } else if (!isOauth) {
                                // 如果通过imap/pop3开启服务无auth, 则使用auth方式获取, 并最终跳转授权页
                                getAuthCodeAndOpenImap(true);
                                return;
                            }
                        } else if (code == 450) {
                            // Code 450 logs the server error but shows a fixed message instead of
                            // the server text.
                            String error = jsonObject.getString("error");
                            LogUtil.e("NTESLogin", "NTES Login get AuthCode sms error :" + error);
                            Utility.showToast(getString(R.string.ntes_do_not_sms_uplink));
                        } else {
                            String error = jsonObject.getString("error");
                            showErrorToast(String.valueOf(code), error);
                        }
                    }
                    // Reached for every parsed reply except the retry, which keeps the dialog. The
                    // exception path relies on showErrorToast to dismiss the dialog instead.
                    dismissProgressDialog();
                } catch (IOException | JSONException e) {
                    // Covers unreadable bodies and replies missing the code, data or error keys;
                    // showErrorToast also dismisses the dialog here.
                    showErrorToast("-1", e.getMessage());
                    LogUtils.e("NTESLogin", "NTES Login get AuthCode error :" + e.getMessage());
                }
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures are reported with code "-2"; showErrorToast dismisses the
                // dialog.
                showErrorToast("-2", t.getMessage());
            }
        });
    }

    /**
     * 获取邮箱配置信息
     */
    private void getConfigInfo() {
        // Only this request checks connectivity up front, since it is user-triggered; without a
        // network nothing is shown or sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            Utility.showToast(R.string.network_error);
            return;
        }
        showProgressDialog();
        Call<ResponseBody> configCall = mNtesCodeAPI.getConfigList(mEmail, mCodeSid);
        configCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String json = response.body().string();
                        LogUtil.d("NTESLogin", "NTES Login get ConfigInfo response received");
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            // imap支持开关
                            boolean imapEnable = jsonObject.getJSONObject("data").getBoolean("imapEnable");
                            // 如果有超过4个auth, 不支持继续添加账号
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            // Five or more existing auth codes stop setup, for example 4 entries
                            // proceed and 5 close the page.
                            JSONArray authcodeList = dataJson.getJSONArray("authcodeList");
                            if (authcodeList.length() > 4) {
                                Utility.showToast(R.string.ntes_login_auth_too_much);
                                LogUtils.e("NTESLogin", "NTES Login get ConfigInfo Auth too much");
                                dismissProgressDialog();
                                finish();
                                return;
                            } else {
                                // The dialog stays up because the return skips the dismissal; the
                                // next request takes over the progress display.
                                getAuthCodeAndOpenImap(imapEnable);
                                return;
                            }
                        } else {
                            String error = jsonObject.getString("error");
                            showErrorToast(String.valueOf(code), error);
                        }
                    }
                    dismissProgressDialog();
                } catch (IOException | JSONException e) {
                    // Missing imapEnable, authcodeList or error keys also land here as
                    // JSONException.
                    showErrorToast("-1", e.getMessage());
                    LogUtils.e("NTESLogin", "NTES Login get ConfigInfo error :" + e.getMessage());
                }
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showErrorToast("-2", t.getMessage());
            }
        });
    }

    /**
     * 获取短信信息和验证码
     */
    private void getSmsCode() {
        showProgressDialog();
        // Runs once from onCreate with no connectivity check; failures show an error and leave the
        // default code and number in place.
        Call<ResponseBody> smsCodeCall = mNtesCodeAPI.getSmsCode(mEmail, mCodeSid);
        smsCodeCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String json = response.body().string();
                        LogUtil.d("NTESLogin", "NTES Login get SmsCode Json :" + json);
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("uplinks");
                            // Only the first uplink entry is used; an empty uplinks array makes
                            // get(0) throw a JSONException, handled below as a "-1" error.
                            JSONObject smsInfo = (JSONObject) jsonArray.get(0);
                            mSmsCode = smsInfo.getString("code");
                            JSONArray numbers = smsInfo.getJSONArray("numbers");
                            // An empty numbers list keeps the previous number, which on first load
                            // is the field's default.
                            mSmsNumber = numbers.length() > 0 ? numbers.get(0).toString() : mSmsNumber;
                            setSmsCode();
                        } else {
                            String error = jsonObject.getString("error");
                            showErrorToast(String.valueOf(code), error);
                        }
                    }
                    dismissProgressDialog();
                } catch (IOException | JSONException e) {
                    showErrorToast("-1", e.getMessage());
                    LogUtils.e("NTESLogin", "NTES Login get SmsCode error :" + e.getMessage());
                }
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showErrorToast("-2", t.getMessage());
                LogUtils.e("NTESLogin", "NTES Login get SmsCode onFailure :" + t.getMessage());
            }
        });
    }

    /**
     * Dismisses the dialog itself, so callers do not dismiss again. Codes are "-1" for read or
     * parse errors, "-2" for transport failures, otherwise the server's code.
     */
    private void showErrorToast(String code, String message) {
        Utility.showToast(String.format(getResources().getString(R.string.ntes_login_error_message), code, message));
        dismissProgressDialog();
    }

    private void setSmsCode() {
        String smsCode = String.format(getResources().getString(R.string.ntes_verification_code), mSmsCode);
        String smsNumber = String.format(getResources().getString(R.string.ntes_send_to), mSmsNumber);
        SpannableString spannableSmsCode = new SpannableString(smsCode);
        SpannableString spannableSmsNumber = new SpannableString(smsNumber);
        // The span covers the last mSmsCode.length() characters, so the value must end the
        // formatted text; if the text were "Code: 9988", the span would be 6..10.
        spannableSmsCode.setSpan(new ForegroundColorSpan(getColor(R.color.email_theme_color)), smsCode.length() - mSmsCode.length(), smsCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableSmsNumber.setSpan(new ForegroundColorSpan(getColor(R.color.email_theme_color)), smsNumber.length() - mSmsNumber.length(), smsNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSmsCodeTextView.setText(spannableSmsCode);
        mSmsNumberTextView.setText(spannableSmsNumber);
    }

    private void sendSMS() {
        // The number is stored with spaces for display, so they are stripped here before building
        // the smsto: URI.
        Uri uri = Uri.parse("smsto:" + mSmsNumber.replaceAll(" ", ""));
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        // Prefills the message text with the code so the user only has to send it.
        it.putExtra("sms_body", mSmsCode);
        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles smsto: URIs.
            Utility.showToast(R.string.sms_not_found_tip);
        }
    }

    private void startAuthActivity(String authCode) {
        // 成功启动授权，登录成功
        ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_11", -1, "Login Success!", null, mEmail,"NtesLoginActivity.startAuthActivity()", null);
        // 网易邮箱短信方式访问授权页
        ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_11", -51, null, null, mEmail, null, null);
        //采集accesstoken信息 成功获取Accesstoken
        if (mEmail.endsWith("126.com")) {
            KsoStatProxy.getInstance().onEventHappened(new PageViewEvent("accesstokengot", "126"));
        } else if (mEmail.endsWith("163.com")) {
            KsoStatProxy.getInstance().onEventHappened(new PageViewEvent("accesstokengot", "163"));
        }
        // Provider extras and loginType come unchanged from this activity's own intent, with
        // loginType defaulting to 0; this activity is not finished here.
        Intent oauth2AuthActivity = new Intent(this, NtesAuthCodeActivity.class);
        oauth2AuthActivity.putExtra("auth_code", authCode);
        oauth2AuthActivity.putExtra("email", mEmail);
        oauth2AuthActivity.putExtra("provider", getIntent().getSerializableExtra("provider"));
        oauth2AuthActivity.putExtra("default_provider", getIntent().getSerializableExtra("default_provider"));
        oauth2AuthActivity.putExtra("loginType", getIntent().getIntExtra("loginType", 0));
        startActivity(oauth2AuthActivity);
    }

    /**
     * Adds the fixed cookie captured at construction to every request made by the client it is
     * attached to.
     */
    public static class AddCookiesInterceptor implements Interceptor {

        private String cookie;

        AddCookiesInterceptor(String cookie) {
            this.cookie = cookie;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // addHeader appends rather than replaces, so a Cookie header already on the request
            // stays alongside this one.
            builder.addHeader("Cookie", cookie);
            return chain.proceed(builder.build());
        }
    }
}
