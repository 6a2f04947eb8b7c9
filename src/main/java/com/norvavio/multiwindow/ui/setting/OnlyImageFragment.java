package com.norvavio.multiwindow.ui.setting;

import a1.OnlyImageBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;
import com.norvavio.multiwindow.ui.BaseFragment;

/**
 * Image-only screen. An account id passed in the arguments is handed to ToastHelper when the
 * screen is created.
 */
public class OnlyImageFragment extends BaseFragment {

    OnlyImageBinding binding;

    private void initActionBar() {
        setTitle(R.string.qq_sent_no_message_setting);
        setStartIcon(R.drawable.ic_close_normal, getString(R.string.close));
        setTitleResizable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means no account was passed, either missing arguments or a missing key, and
        // ToastHelper is left unchanged.
        long accountId = -1;
        if (getArguments() != null) {
            accountId = getArguments().getLong("account_id_flag", -1);
        }
        if (accountId != -1) {
            ToastHelper.setCurrentAccount(accountId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding with the view so it is not held beyond the view's lifetime.
        binding = null;
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        binding = OnlyImageBinding.inflate(inflater, container, false);
        initActionBar();

        return binding.getRoot();
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }
}
