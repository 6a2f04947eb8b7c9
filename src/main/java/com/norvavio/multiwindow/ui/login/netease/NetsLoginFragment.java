/*
 * Runs the first step of an SMS-verified login. It reads a cookie, a code id and an e-mail address
 * from the fragment arguments, passes them to the view model, and then fetches an uplink code and
 * a target number to show the user. The user sends that code by SMS and then taps the second
 * button. That requests config info, checks how many authorization codes already exist, and asks
 * for an authorization code, retrying once with IMAP enabled when none comes back. On success the
 * code and account extras are merged into shared data for NtesAuthCodeFragment, and navigation
 * moves there.
 */
package com.norvavio.multiwindow.ui.login.netease;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.R;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.email.statistics.event.PageViewEvent;
import com.norvavio.multiwindow.bean.HttpNetResponse;

import logging.Logger2;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.function.Consumer;

import com.velberia.email.statistics.ExceptionUtils;
import statistics.StatisticsTracker;

import com.norvavio.multiwindow.ui.login.viewmodel.NetsLoginViewModel;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.CompositeDisposable;

import retrofit2.Response;

import util.ToastUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class NetsLoginFragment extends NtesBaseFragment {

    private static final String TAG = "NTESLogin";

    /**
     * Bound in bindViews. Both buttons stay disabled from startCheckTask until the check stream
     * emits.
     */
    TextView verificationCodeView;
    TextView sendToView;
    View sendMessageButton;
    View hadSentButton;

    private NetsLoginViewModel loginViewModel;

    /**
     * Fallback values. handleSmsCodeResponse overwrites them, and openSmsApp and showSmsInfo read
     * whatever is current.
     */
    private String uplinkCode = "9988";
    private String smsNumber = "1069 8163 0163 222";

    /**
     * Holds the check-task subscription so onDestroyView can drop it and enableButtons never runs
     * against a destroyed view.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Re-enabling happens only on emission. On error, createErrorConsumer shows a toast or dialog
     * and both buttons stay disabled.
     */
    private void startCheckTask() {
        sendMessageButton.setEnabled(false);
        hadSentButton.setEnabled(false);
        Disposable disposable = loadInBackground(email)
                .subscribe(this::enableButtons, createErrorConsumer());
        disposables.add(disposable);
    }


    public NetsLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Supplies the view model that initData initialises and that every fetch method asks for
     * LiveData.
     */
    @Override
    protected void initBundleViewModel(Consumer consumer) {
        loginViewModel = getFragmentViewModelWithOnCreate(NetsLoginViewModel.class,consumer);
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_ntes_login, container, false);
    }


    /**
     * initData must run first. It sets email, which the check task started in bindViews reads, and
     * it calls loginViewModel.init before any request is made, or closes the screen without them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData has already called finish, so no views are bound and no request is sent.
        if (!initData()) {
            return;
        }
        bindViews();
        // Runs after bindViews because a successful reply calls showSmsInfo, which writes to the
        // views bound there.
        fetchSmsCode();
    }

    /**
     * Set by initData. Read by startCheckTask and by onLoginSuccess for statistics and the
     * forwarded extras.
     */
    private String email;
    private boolean initData() {
        String cookie = getStringExtra("cookie");
        String codeSidValue = getStringExtra("code_sid");
        email = getStringExtra("email");

        // The config host is built from the domain part of the e-mail address
        String domain = String.format("https://config.mail.%s/",email.split("@")[1]);

        // The domain is built before this check. A missing cookie or code id ends the screen with
        // a toast, and false tells onViewCreated to stop.
        if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(codeSidValue)) {
            ToastUtils.showToastRes(R.string.account_setup_failed_ioerror);
            finish();
            return false;
        }


        // Reached only when both values are non-empty, so the view model never sees a blank cookie
        // or code id.
        loginViewModel.init(domain,cookie,codeSidValue,email);

        ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_11", -49, null, null, email,null, null);
        return true;

    }


    /**
     * Both buttons share onClick, which dispatches on the view id.
     */
    private void bindViews() {
        verificationCodeView = findViewById(R.id.ntes_verification_code_tv);
        sendToView = findViewById(R.id.ntes_send_to_tv);
        sendMessageButton = findViewById(R.id.ntes_send_message_bt);
        hadSentButton = findViewById(R.id.ntes_had_send_bt);
        sendMessageButton.setOnClickListener(this::onClick);
        hadSentButton.setOnClickListener(this::onClick);
        startCheckTask();
    }

    /**
     * The emitted placeholder is ignored. Only its arrival matters.
     */
    private void enableButtons(Object o) {
        sendMessageButton.setEnabled(true);
        hadSentButton.setEnabled(true);
    }

    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ntes_send_message_bt) {
            openSmsApp();
        } else if (viewId == R.id.ntes_had_send_bt) {
            fetchConfigInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes the subscriptions but keeps the container usable, so a recreated view can
        // add to it again.
        if (disposables != null) {
            disposables.clear();
        }
    }

    /**
     * When offline, only a toast is shown: no request is sent and no progress dialog appears.
     */
    private void fetchConfigInfo() {
        if (NetworkUtils.isNetworkAvailable()) {
            showProgress();
            loginViewModel.getConfigInfo().observe(getViewLifecycleOwner(),
                    response -> handleConfigInfoResponse(response));
        }else{
            ToastUtils.showToastRes(R.string.network_error);
        }
    }


    /**
     * Unlike fetchConfigInfo, this does not check connectivity first. An offline failure arrives
     * as the response's throwable.
     */
    private void fetchSmsCode() {
        showProgress();
        loginViewModel.getSmsCode().observe(getViewLifecycleOwner(), response -> handleSmsCodeResponse(response));
    }

    /**
     * A response may carry both a body and a throwable, and each is handled on its own. The body
     * is read once with string(), and any non-200 code is shown with the server's "error" text.
     */
    private void handleConfigInfoResponse(HttpNetResponse response) {
        Response resp = (Response) response.getResponse();
        Throwable throwable = response.getThrowable();
        if (resp != null) {
            try {
                if (resp.body() != null) {
                    String jsonString = ((ResponseBody) resp.body()).string();
                    Logger2.logInfo(TAG, "NTES Login get ConfigInfo response received");
                    JSONObject responseObj = new JSONObject(jsonString);
                    int code = responseObj.getInt("code");
                    if (code == 200) {
                        JSONObject data = responseObj.getJSONObject("data");
                        boolean imapEnable = data.getBoolean("imapEnable");
                        JSONArray authcodeList = data.getJSONArray("authcodeList");
                        // More than four existing codes ends the flow: five entries stop here,
                        // while four go on to requestAuthCode.
                        if (authcodeList.length() > 4) {
                            ToastUtils.showToastRes(R.string.ntes_login_auth_too_much);
                            Logger2.logError(TAG, "NTES Login get ConfigInfo Auth too much");
                            hideProgressIfOffline();
                            finish();
                            return;
                        }
                        // Passes the server's imapEnable flag, which decides whether
                        // handleAuthCodeResponse may retry.
                        requestAuthCode(imapEnable);
                    } else {
                        showError(String.valueOf(code), responseObj.getString("error"));
                    }
                }
                // Runs after the success, error-code and null-body paths. The exception path
                // relies on showError, which calls it too.
                hideProgressIfOffline();
            } catch (IOException | JSONException e) {
                // "-1" marks body read or JSON failures and "-2" marks a transport throwable, so
                // the toast shows which side failed.
                showError("-1", e.getMessage());
                Logger2.logError(TAG, "NTES Login get ConfigInfo error :" + e.getMessage());
            }
        }
        if (throwable != null) {
            showError("-2", throwable.getMessage());
        }
    }

    /**
     * Only the first uplink is used. An empty "uplinks" array makes get(0) throw JSONException,
     * which ends in showError("-1").
     */
    private void handleSmsCodeResponse(HttpNetResponse response) {
        Response resp = (Response) response.getResponse();
        Throwable throwable = response.getThrowable();
        if (resp != null) {
            try {
                if (resp.body() != null) {
                    String jsonString = ((ResponseBody) resp.body()).string();
                    Logger2.logInfo(TAG, "NTES Login get SmsCode Json :" + jsonString);
                    JSONObject responseObj = new JSONObject(jsonString);
                    int code = responseObj.getInt("code");
                    if (code == 200) {
                        JSONObject data = responseObj.getJSONObject("data");
                        JSONArray uplinks = data.getJSONArray("uplinks");
                        JSONObject uplink = (JSONObject) uplinks.get(0);
                        uplinkCode = uplink.getString("code");
                        JSONArray numbers = uplink.getJSONArray("numbers");
                        // With an empty "numbers" array the previous smsNumber is kept, whether
                        // the fallback or an earlier reply.
                        smsNumber = numbers.length() > 0 ? numbers.get(0).toString() : smsNumber;
                        showSmsInfo();
                    } else {
                        showError(String.valueOf(code), responseObj.getString("error"));
                    }
                }
                hideProgressIfOffline();
            } catch (IOException | JSONException e) {
                showError("-1", e.getMessage());
                Logger2.logError(TAG, "NTES Login get SmsCode error :" + e.getMessage());
            }
        }
        if (throwable != null) {
            showError("-2", throwable.getMessage());
            Logger2.logError(TAG, "NTES Login get SmsCode onFailure :" + throwable.getMessage());
        }
    }

    /**
     * Each call subscribes a new observer on the view lifecycle and shows progress first.
     */
    private void requestAuthCode(boolean isImapEnable) {
        showProgress();
        loginViewModel.getAuthCodeAndOpenImap(isImapEnable).observe(getViewLifecycleOwner(),
                response -> handleAuthCodeResponse(isImapEnable, response));
    }

    /**
     * A 200 reply with "authCode" finishes the login. A 200 reply without it triggers one retry
     * with IMAP enabled, and when IMAP was already enabled nothing more is requested.
     */
    private void handleAuthCodeResponse(boolean isImapEnable, HttpNetResponse response) {
        Response resp = (Response) response.getResponse();
        Throwable throwable = response.getThrowable();
        if (resp != null) {
            try {
                if (resp.body() != null) {
                    String jsonString = ((ResponseBody) resp.body()).string();
                    Logger2.logInfo(TAG, "NTES Login get AuthCode Json received");
                    JSONObject responseObj = new JSONObject(jsonString);
                    int code = responseObj.getInt("code");
                    if (code == 200) {
                        JSONObject data = responseObj.getJSONObject("data");
                        if (data.has("authCode")) {
                            String authCode = data.getString("authCode");
                            onLoginSuccess(authCode);
                        } else {
                            if (!isImapEnable) {
                                requestAuthCode(true);
                            }
                        }
                    } else if (code == 450) {
                        Logger2.logError(TAG, "NTES Login get AuthCode sms error :" + responseObj.getString("error"));
                        ToastUtils.showToast(getString(R.string.ntes_do_not_sms_uplink), Toast.LENGTH_SHORT);
                    } else {
                        showError(String.valueOf(code), responseObj.getString("error"));
                    }
                }
                hideProgressIfOffline();
            } catch (IOException | JSONException e) {
                showError("-1", e.getMessage());
                Logger2.logError(TAG, "NTES Login get AuthCode error :" + e.getMessage());
            }
        }
        if (throwable != null) {
            showError("-2", throwable.getMessage());
        }
    }

    private void openSmsApp() {
        // Spaces are stripped, so a number "12 34" becomes "smsto:1234". The uplink code is
        // prefilled as the message body.
        Uri uri = Uri.parse("smsto:" + smsNumber.replaceAll(" ", ""));
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // The intent is pinned to one package. If that app is absent or refuses, the catch shows a
        // toast instead of crashing.
        intent.setPackage("com.android.mms");
        intent.putExtra("sms_body", uplinkCode);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            ToastUtils.showToastRes(R.string.sms_not_found_tip);
        }
    }


    /**
     * The colored span assumes each value ends its formatted string. With "Code: ABCD" (10 chars)
     * and code "ABCD" (4), characters 6 to 10 are colored.
     */
    private void showSmsInfo() {
        String verificationCodeRes = getContext().getResources().getString(R.string.ntes_verification_code);
        String sendToRes = getContext().getResources().getString(R.string.ntes_send_to);
        String verificationCode = String.format(verificationCodeRes, uplinkCode);
        String sendTo = String.format(sendToRes, smsNumber);
        SpannableString verificationCodeSpan = new SpannableString(verificationCode);
        SpannableString sendToSpan = new SpannableString(sendTo);
        verificationCodeSpan.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.email_theme_color)),
                verificationCode.length() - uplinkCode.length(),
                verificationCode.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendToSpan.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.email_theme_color)),
                sendTo.length() - smsNumber.length(),
                sendTo.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        verificationCodeView.setText(verificationCodeSpan);
        sendToView.setText(sendToSpan);
    }

    /**
     * A message containing "exceed num limit" is replaced by a localized resource. Other messages,
     * including null, are formatted as given after the numeric code.
     */
    private void showError(String code, String message) {
        ToastUtils.showToast(String.format(getResources().getString(R.string.ntes_login_error_message), code,
                message != null && message.contains("exceed num limit")
                ? getResources().getString(R.string.ntes_login_error_exceed_num_limit) : message), Toast.LENGTH_SHORT);
        hideProgressIfOffline();
    }

    private void onLoginSuccess(String authCode) {
        // Both upload calls are tagged with the e-mail address before the domain-specific tracking
        // below.
        ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_11", -1, "Login Success!", null, email,"NtesLoginActivity.startAuthActivity()", null);
        ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_11", -51, null,null, email, null, null);
        // Only the two listed suffixes are tracked, each with its own label. Other addresses
        // record no page view.
        if (email.endsWith("126.com")) {
            StatisticsTracker.getInstance().track(new PageViewEvent("accesstokengot", "126"));
        } else if (email.endsWith("163.com")) {
            StatisticsTracker.getInstance().track(new PageViewEvent("accesstokengot", "163"));
        }
        // The Intent only builds a Bundle. The same extras go into the shared data for
        // NtesAuthCodeFragment and into the navigation arguments.
        Intent intent = new Intent();
        intent.putExtra("auth_code", authCode);
        intent.putExtra("email", email);
        intent.putExtra("provider",getSerializableExtra("provider"));
        intent.putExtra("default_provider",getSerializableExtra("default_provider"));
        // A missing loginType is forwarded as 0.
        intent.putExtra("loginType",getIntExtra("loginType",0));
        getSharedViewModel().getShareData(NtesAuthCodeFragment.class).mergeData(intent.getExtras());

        navigate(R.id.action_nets_login_to_nets_auth_code,intent.getExtras());
    }
}
