/*
 * Shows a fixed layout under a title with a close icon and the system action bar. When it is
 * created with an account_id_flag argument, it passes that id to ToastHelper.setCurrentAccount.
 * The view binding exists only between onInflateView2 and onDestroyView.
 */
package com.norvavio.multiwindow.ui.setting;

import com.android.email.databinding.OnlyImageLayoutBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;
import com.norvavio.multiwindow.ui.BaseFragment;

public class OnlyImageFragment extends BaseFragment {

    OnlyImageLayoutBinding mBinding;

    private void initActionBar() {
        setTitle(R.string.qq_sent_no_message_setting);
        // The start icon shows a close glyph with a close description.
        setStartIcon(R.drawable.ic_close_normal, getString(R.string.close));
        setTitleResizable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means no id. With no arguments, or no account_id_flag entry, ToastHelper is not
        // called.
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
        // Cleared once the view is gone, so the fragment holds no views while its instance lives
        // on.
        mBinding = null;
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // attachToParent is false because the root is returned to the caller, which attaches it.
        mBinding = OnlyImageLayoutBinding.inflate(inflater, container, false);
        initActionBar();

        return mBinding.getRoot();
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
