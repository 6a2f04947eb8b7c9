/*
 * Takes the authorization code from the arguments, shows it, and on a tap copies it to the
 * clipboard and submits it with the provider data for an account-settings check. Results come back
 * through the view model's setup-result LiveData, observed for the view's lifetime. Success or a
 * security-policies-required result fills the account and hands it to
 * PadAccountSetupOptionsController, while any other error shows a toast and finishes. The progress
 * dialog doubles as the pending flag, so results arriving while it is hidden are ignored.
 */
package com.norvavio.multiwindow.ui.login.netease;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.android.email.R;
import com.velberia.emailcommon.mail.MessagingException;
import com.velberia.emailcommon.WpsProvider;
import com.velberia.email.activity.setup.SetupData;
import com.android.emailcommon.provider.Account;
import com.norvavio.multiwindow.ui.login.PadAccountSetupOptionsController;
import com.velberia.mail.utils.ClipboardUtils;

import java.util.function.Consumer;

import observer.ResultObserver;

import result.AuthResult;

import util.ToastUtils;

import viewmodel.AuthCodeViewModel;

/**
 * A simple {@link Fragment} subclass.
 */
public class NtesAuthCodeFragment extends NtesBaseFragment {


    /**
     * Filled from the extras that NetsLoginFragment.onLoginSuccess puts in the navigation
     * arguments.
     */
    private String authCode;
    private String email;
    private WpsProvider provider;
    private WpsProvider defaultProvider;
    private AuthCodeViewModel authViewModel;


    public NtesAuthCodeFragment() {
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_ntes_auth_code, container, false);
    }

    @Override
    protected void initBundleViewModel(Consumer consumer) {
        authViewModel = getFragmentViewModelWithOnCreate(AuthCodeViewModel.class, consumer);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        // Reads the arguments and sets the code text before any click can submit authCode.
        initData();
        // The observer is registered last. Because the guard in handleSetupResult skips any result
        // delivered while no progress is showing, a stored result arriving here is ignored.
        observeSetupResult();
    }


    private void initData() {
        authCode = getStringExtra("auth_code");
        email = getStringExtra("email");
        provider = (WpsProvider)getSerializableExtra("provider");
        defaultProvider = (WpsProvider)getSerializableExtra("default_provider");

        TextView authCodeTextView = findViewById(R.id.ntes_auth_code_tv);
        authCodeTextView.setText(authCode);
    }


    private void bindViews() {

        View authCodeButton = findViewById(R.id.ntes_auth_code_bt);
        authCodeButton.setOnClickListener(this::onClick);
    }


    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ntes_auth_code_bt) {
            ClipboardUtils.copy(authCode);
            submitAuthCode();
        }
    }

    private void observeSetupResult() {
        authViewModel.getSetupResult().observe(getViewLifecycleOwner(), new ResultObserver() {
            @Override
            protected void onResult(Object o) {
                handleResult((AuthResult) o);
            }

            protected void handleResult(AuthResult result) {
                NtesAuthCodeFragment.this.handleSetupResult(result.getSetupData(), result.getException());
            }
        });
    }


    /**
     * Progress is shown only when checkSettings accepts the input and none is already showing. If
     * it returns false, no progress appears and a later result is ignored.
     */
    private void submitAuthCode() {
        boolean valid = authViewModel.checkSettings(email, authCode, 2, provider, defaultProvider, 0, null, getIntExtra("loginType",0), true);
        if (valid && !isProgressShowing()) {
            showProgress();
        }
    }


    public void handleSetupResult(SetupData setupData, MessagingException e) {
        // Results count only while a submission's progress dialog is up.
        if (!isProgressShowing()) return;
        // Dismisses only when offline, so online the dialog stays up while the account is created.
        hideProgressIfOffline();
        if (e == null) {
            onAccountCreated(setupData);
        } else if (e.getExceptionType() == MessagingException.SECURITY_POLICIES_REQUIRED) {
            onAccountCreated(setupData);
        } else {
            ToastUtils.showToastRes(R.string.system_account_create_failed);
            finish();
        }
    }

    /**
     * Clears the temporary flag and rewrites the fields before the controller creates the account
     * from setupData.
     */
    private void onAccountCreated(SetupData setupData) {
        Account account = setupData.getAccount();
        account.setTemporary(false);
        fillAccountInfo(account.getSenderName(), email, setupData);
        new PadAccountSetupOptionsController(thisActivity, this).createAccount(setupData);
    }

    /**
     * Reuses the account's current sender name and sets both the address and the display name to
     * userEmail.
     */
    public void fillAccountInfo(String userSenderName, String userEmail, SetupData setupData) {
        Account account = setupData.getAccount();
        account.setSenderName(userSenderName);
        account.setEmailAddress(userEmail);
        account.setDisplayName(userEmail);
    }
}
