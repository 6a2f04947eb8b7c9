package com.norvavio.multiwindow.ui.login.setup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.email.sdk.mail.setup.SetupData;
import com.email.sdk.provider.Account2;
import com.email.sdk.provider.HostAuth;
import com.market.sdk.R;
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle;
import com.norvavio.multiwindow.ui.BaseFragmentWithBundle;
import com.norvavio.multiwindow.ui.login.viewmodel.ServerSettingViewModel;
import com.norvavio.multiwindow.utils.KeyboardUtil;

import java.util.function.Consumer;

/**
 * Base Fragment for AccountSetup & Account Settings that handles common features like SetupState
 * management etc.
 */
public abstract class PadServerBaseFragment extends BaseFragmentWithBundle
        implements View.OnClickListener {

    /**
     * These are the receive and send host auths as loaded. haveSettingsChanged compares against
     * them, and while one is null its side never counts as changed.
     */
    HostAuth mLoadedRecvAuth;
    HostAuth mLoadedSendAuth;

    // Support for UI
    protected ServerSettingViewModel serverSettingViewModel;

    /**
     * Recorded when the fragment attaches; it stays null before onAttach.
     */
    String mBaseScheme = "protocol";
    protected Context context;

    /**
     * Moves focus to the next view of the form, or hides the soft keyboard when
     * {@link EditorInfo#IME_ACTION_DONE} is triggered on the last view.
     */
    protected final TextView.OnEditorActionListener mDismissImeOnDoneListener
            = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Searches downward for the next focusable view in the form.
            final View nextView = v.focusSearch(View.FOCUS_DOWN);
            if (nextView != null) {
                // Advance to the next item in the form if we can do so without submitting.
                if (nextView.requestFocus(View.FOCUS_DOWN)) {
                    // The action is handled here once focus has moved. When the next view
                    // refuses focus, the Done check below still runs.
                    return true;
                }
            }
            // There was no next view to advance to; on "Done" hide the soft keyboard.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                final Activity activity = getActivity();
                if (activity == null) {
                    // With no activity the action is reported as unhandled and the keyboard is
                    // left alone.
                    return false;
                }
                KeyboardUtil.hideSoftInput(getView());
                return true;
            }
            return false;
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * A null isSettingMode throws NullPointerException when it is unboxed for putBoolean.
     */
    public static Bundle getArgs(Boolean isSettingMode) {
        // The capacity of 1 matches the single key stored.
        Bundle args = new Bundle(1);
        args.putBoolean("SETTING_MODE_KEY", isSettingMode);
        return args;
    }

    @Override
    protected void initBundleViewModel(Consumer<BaseViewModelWithBundle> unitCallback) {
        super.initBundleViewModel(unitCallback);
        serverSettingViewModel = getFragmentViewModelWithOnCreate(ServerSettingViewModel.class, unitCallback);
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting mode & SetupData are kept in the view model across recreations;
        // otherwise they are read from the arguments
        ServerSettingViewModel.SettingModeBean isInitCodeExist = serverSettingViewModel.getSettingMode();
        boolean settingMode;
        // A mode already held by the view model wins over the arguments, so it survives
        // recreation. With no arguments the mode is false.
        if (isInitCodeExist != null) {
            settingMode = isInitCodeExist.getSimpleMode();
        } else{
            settingMode = getArguments() != null ? getBooleanExtra("SETTING_MODE_KEY", false) : false;
        }
        // The mode is written back on every create, so isSettingMode returns the same value
        // afterwards.
        serverSettingViewModel.setSettingMode(new ServerSettingViewModel.SettingModeBean(settingMode));

        SetupData initSetupData = serverSettingViewModel.getSavedSettingData();
        // The arguments are read only when the view model has no SetupData yet.
        if (initSetupData == null) {
            initSetupData = (SetupData) getParcelable("com.android.email.setupdata");
        }
        // A null is never stored; an empty SetupData stands in.
        setSetupData(initSetupData == null ? new SetupData() : initSetupData);

        setHasOptionsMenu(true);
    }

    protected void setSetupData(SetupData setupData) {
        serverSettingViewModel.setSavedSettingData(setupData);
    }

    protected SetupData getSetupData() {
        // When the view model holds none, each call returns a new SetupData that is not stored.
        SetupData setupData = serverSettingViewModel.getSavedSettingData();
        if (setupData == null) {
            return new SetupData();
        } else {
            return setupData;
        }
    }

    /** The set-up account is new (the setup flow), not one whose servers the settings edit. */
    protected boolean isNewAccount() {
        return !isSettingMode();
    }

    protected boolean isSettingMode() {
        ServerSettingViewModel.SettingModeBean settingModeBean = serverSettingViewModel.getSettingMode();
        return settingModeBean == null ? false : settingModeBean.getSimpleMode();
    }

    @Override
    public void onPause() {
        // The keyboard is hidden on every pause, before the base class pauses.
        KeyboardUtil.hideSoftInput(getView());
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This id comes from com.market.sdk.R, not from the email R used elsewhere in this class.
        if (id == R.id.cancel) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Returns true if the settings have changed.
     */
    public boolean haveSettingsChanged() {
        // Reads the account from the view model's SetupData, or from a new empty one if none is
        // stored.
        Account2 account = getSetupData().getAccount();
        HostAuth recvAuth = account.getOrCreateHostAuthRecv();
        boolean recvAuthChanged = (mLoadedRecvAuth != null) && !mLoadedRecvAuth.equals(recvAuth);
        boolean sendAuthChanged = false;
        // The send side is compared only when the receive auth exists and its protocol is not EAS.
        // Otherwise sendAuthChanged stays false.
        if ((recvAuth != null) && !recvAuth.getProtocol().equalsIgnoreCase(this.getString(com.android.email.R.string.protocol_eas))) {
            HostAuth sendAuth = account.getOrCreateHostAuthSend();
            sendAuthChanged = (mLoadedSendAuth != null) && !mLoadedSendAuth.equals(sendAuth);
        }
        return recvAuthChanged || sendAuthChanged;
    }

    /**
     * Handles user clicks to navigate between screens.
     */
    public abstract void onNext();

}
