/*
 * Hosts the mail compose screen and hands most of the work to a ComposeController built in
 * onCreate from the navigation argument's ComposeMessageInfo. onCreate builds the controller and
 * registers back handling. onViewCreated then sets up the custom action bar, attaches a
 * FragmentAgent that wraps this fragment, and binds the inflated views, in that order. On save,
 * the editor body, and the account signature if it is found inside the body, go into the state
 * bundle; onCreate writes them back into the message info before the controller sees it. Teardown
 * collects compose data when the view goes and saves recipients when the fragment is destroyed.
 */
package com.norvavio.multiwindow.compose;

import com.android.email.databinding.ComposeBinding;
import com.android.email.databinding.ComposeActionBarLayoutBinding;

import lifecycle.ActivityLifecycleHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import miuix.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavDirections;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.velberia.mail.utils.ActionBarUtils;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;
import com.norvavio.multiwindow.ui.BaseFragment;

import com.norvavio.multiwindow.arch.OnFragmentResult;

import com.norvavio.multiwindow.compose.utils.SignatureUtils;

import com.norvavio.multiwindow.utils.KeyboardUtil;
import com.norvavio.multiwindow.utils.NavigationUtils;
import com.android.email.providers.MailAppProvider;

import viewmodel.AppViewModel;

public class ComposeFragment extends BaseFragment {
    ComposeBinding binding;
    ComposeActionBarLayoutBinding actionBarHolder;
    private ComposeController controller;
    private Account2 account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.Compose_DayNight);
        // The callback is enabled from the start and scoped to this fragment's lifecycle, so back
        // presses while the fragment is started go to the controller instead of the activity's
        // default back handling.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                controller.onBackPressed();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
        AppViewModel appViewModel = getActivityViewModel(AppViewModel.class);
        // This is a snapshot of the current account taken at creation, so later account changes
        // are not seen here. It may be null, which onSaveInstanceState checks.
        account = appViewModel.getCurrentAccount().getValue();
        ComposeFragmentArgs args = ComposeFragmentArgs.fromBundle(getArguments());
        ComposeMessageInfo msgInfo = args.getComposeInfo();
        // This stays empty on a first launch. On restore, Bundle.getString returns null when no
        // signature was saved, and that null is passed on to the controller as it is.
        String sign = "";
        if (savedInstanceState != null) {
            String restoreBody = savedInstanceState.getString("composeBody");
            // Only a non-empty saved body replaces the body from the navigation arguments, so a
            // first launch or an empty saved editor keeps the original body.
            if (!TextUtils.isEmpty(restoreBody)) {
                msgInfo.setBody(restoreBody);
            }
            sign = savedInstanceState.getString("composeSignature");
        }
        // The controller must exist before the later callbacks run; back presses, view binding and
        // teardown use it without a null check.
        controller = new ComposeController(this, msgInfo,sign);
        ActivityLifecycleHelper.Companion.from(this).attach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Fragment teardown runs onDestroyView before onDestroy, so the compose data has already
        // been collected when recipients are saved here.
        controller.saveRecipients();
        ActivityLifecycleHelper.Companion.from(this).detach();
        KeyboardUtil.hideSoftInput(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This can run more than once in a fragment's life, once for every time its view hierarchy
        // is destroyed while the fragment itself stays.
        controller.collectComposeData();
    }

    /**
     * BaseFragment's own bar is turned off and the system action bar is used instead;
     * initActionBar fills that bar with the custom compose layout.
     */
    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // With no action bar, actionBarHolder stays null, and that null is still passed to
        // bindViews.
        if (actionBar == null) {
            return;
        }
        ActionBarUtils.configure(actionBar);
        actionBar.setDisplayShowTitleEnabled(false);
        // The custom view fills the bar: -1 is MATCH_PARENT. These options turn on
        // DISPLAY_SHOW_CUSTOM and leave the other display bits unchanged.
        RelativeLayout customView = (RelativeLayout) LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.compose_action_bar_layout, null);
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(-1, -1));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBarHolder = ComposeActionBarLayoutBinding.bind(customView);
    }

    @Override
    protected boolean isMainNav() {
        return true;
    }
    @Override
    protected boolean isStoreViewFocus() {
        return false;
    }

    @Override
    protected void onFragmentExtraPaddingChanged(int extraPadding) {
        // The padding change is dropped while the controller is null.
        if(controller!=null){
            controller.dispatchHandlerIndex(extraPadding);
        }
    }

    @Override
    public void onFragmentRestoreResult(int requestCode, int resultCode, Intent intent, Bundle call) {
        super.onFragmentRestoreResult(requestCode, resultCode, intent, call);
        // Restored results are forwarded only once the controller exists; earlier ones reach only
        // the base class.
        if(controller!=null){
            controller.onActivityResult(requestCode,resultCode,intent,call);
        }
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent. The binding is kept for onSaveInstanceState and
        // for bindViews.
        binding = ComposeBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State can be saved when no view was ever inflated; then nothing is stored and a restore
        // keeps the argument body.
        if (binding == null) {
            return;
        }
        String editorBody = binding.composeBodyBinding.body.getText();
        // Empty bodies and bodies of 5000 characters or more are not saved, and neither is the
        // signature. For example, a 6000-character draft comes back with the body from the
        // navigation arguments.
        if (TextUtils.isEmpty(editorBody) || editorBody.length() >= 5000) {
            return;
        }
        // U+FFFC object replacement characters are stripped before the body is stored.
        if (editorBody.contains("\ufffc")) {
            editorBody = editorBody.replaceAll("\ufffc", "");
        }
        outState.putString("composeBody", editorBody);
        if(account!=null){
            String signContent = SignatureUtils.getAccountSignature(getContext(),
                    MailAppProvider.getInstance().getAccountFromAccountKey(account.getId()));
            // The signature is saved only when index > 0. A body that starts with the signature
            // (index 0) or lacks it (-1) saves none, and onCreate then hands null to the
            // controller.
            int index = editorBody.indexOf(signContent);
            if (index > 0) {
                outState.putString("composeSignature", signContent);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionBar();
        // The agent is attached before bindViews, so the controller can navigate, pop the back
        // stack and register for results through this fragment while it binds.
        controller.attachLifecycle(this, new FragmentAgent() {
            @Override
            public Fragment getFragment() {
                return ComposeFragment.this;
            }

            @Override
            public FragmentActivity getActivity() {
                return requireActivity();
            }

            @Override
            public boolean popBackStack() {
                return ComposeFragment.this.popBackStack();
            }

            @Override
            public void navigate(NavDirections directions) {
                // Every navigation goes to the contact multi-choice destination. Only the
                // arguments of the given directions are used; their own destination is ignored.
                ComposeFragment.this.navigate(R.id.contactMultiChoiceFragment, directions.getArguments(), NavigationUtils.getNavOptions().build());
            }

            @Override
            public ActivityResultLauncher registerForActivityResult(ActivityResultContract contract, ActivityResultCallback callback) {
                return ComposeFragment.this.registerForActivityResult(contract, callback);
            }

            @Override
            public ActivityResultLauncher registerForActivityResult(ActivityResultContract contract,
                    androidx.activity.result.ActivityResultRegistry registry, ActivityResultCallback callback) {
                return ComposeFragment.this.registerForActivityResult(contract, registry, callback);
            }

            @Override
            public void registerFragmentResult(int requestCode, OnFragmentResult callback) {
                ComposeFragment.this.registerFragmentResult(requestCode, callback);
            }
        });
        controller.bindViews(this, binding, actionBarHolder);
    }
}
