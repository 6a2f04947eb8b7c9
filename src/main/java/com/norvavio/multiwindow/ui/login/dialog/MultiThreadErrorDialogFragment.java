/*
 * Hosts MultiThreadErrorDialog in a dialog fragment and turns its listener callbacks into
 * navigation, an SMS intent or EventBus events. createArgs packs the error message, code, setup
 * data and login flag into a Bundle; createDialog reads them back, keeps the setup data for later
 * events and registers the fragment as the dialog's listener. Because the dialog's dismiss() calls
 * onDismiss before the button callback, DismissEvent is posted before any ErrorActionEvent or
 * AutoDiscoverEvent.
 */
package com.norvavio.multiwindow.ui.login.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.navigation.NavDestination;

import com.android.email.R;
import com.email.sdk.mail.setup.SetupData;
import com.norvavio.mail.serialize.SerializeHelperKt;

import com.norvavio.multiwindow.ui.login.dialogFragment.BaseDialogFragment;

import bus.EventBus;

import util.ToastUtils;

public class MultiThreadErrorDialogFragment extends BaseDialogFragment implements
        MultiThreadErrorDialog.onMultiErrorDialogListener {

    /**
     * Set in createDialog and carried in each ErrorActionEvent, so subscribers know which setup
     * failed.
     */
    public SetupData setupData;

    public static Bundle createArgs(String errorMessage,
                                    String errorCode,
                                    SetupData setupData,
                                    boolean fromIdpLogin) {
        Bundle args = new Bundle();
        args.putString("ErrorDialog.Message", errorMessage);
        // A null code becomes an empty string because the dialog calls equals on it.
        args.putString("ErrorDialog.ErrorCode",
                errorCode == null ? "" : errorCode);
        // Always -1, so dialogs built from these args get the network-error buttons.
        args.putInt("ErrorDialog.ExceptionId", -1);
        args.putParcelable("ARGS_SETUP_DATA", SerializeHelperKt.wrapSetupData(setupData));
        args.putBoolean("ARGS_IS_FROM_LOGIN_BASIC", fromIdpLogin);
        return args;
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        Context context = getContext();

        String errorMessage = getStringArg("ErrorDialog.Message");
        String errorCode = getStringArg("ErrorDialog.ErrorCode");
        int exceptionId = getIntArg("ErrorDialog.ExceptionId", -1);
        boolean fromIdpLogin = getBooleanArg("ARGS_IS_FROM_LOGIN_BASIC", false);
        setupData = (SetupData) getParcelableArg("ARGS_SETUP_DATA");

        MultiThreadErrorDialog errorDialog = new MultiThreadErrorDialog(context, errorMessage,
                errorCode, exceptionId, setupData, fromIdpLogin);
        errorDialog.setDialogListener(this);
        return errorDialog;
    }

    @Override
    public void onOpenSms() {
        // Opens a messaging app addressed to a number from resources and prefilled with a command
        // string; a missing app or a denied launch shows a toast instead.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + getContext().getString(R.string.uri_139_mail_open_pop3_imap)));
        String openInfo = getContext().getString(R.string.command_139_mail_open_pop3_imap);
        intent.putExtra("sms_body", openInfo);
        try {
            thisActivity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            ToastUtils.showToastRes(R.string.sms_not_found_tip);
        }
    }

    @Override
    public void onRetry() {
        // Action 3 marks a retry; onEdit posts action 1 with the same setup data.
        EventBus.getInstance().post(new MultiThreadErrorDialogFragment.ErrorActionEvent(3, setupData));
    }

    @Override
    public void onAuthCodeHelp() {
        String webTitle = getContext().getString(R.string.disallow_qq_auth_how_get_auth_code);
        Bundle args = new Bundle();
        args.putString("url_web", "https://static.example/mail/qq/auth.html");
        args.putString("actionbar_title_text", webTitle);
        // Shows a help page in the in-app web destination, titled with the same string as the
        // button that led here.
        getNavController().navigate(R.id.privacy_help_to_only_web, args);
    }

    @Override
    public void onEdit() {
        EventBus.getInstance().post(new MultiThreadErrorDialogFragment.ErrorActionEvent(1, setupData));
    }

    @Override
    public void onAutoDiscover(boolean manual) {
        EventBus.getInstance().post(new MultiThreadErrorDialogFragment.AutoDiscoverEvent(manual));
    }

    @Override
    public void onDismiss() {
        // A fragment that is no longer added returns early, so neither the back-stack pop nor
        // DismissEvent happens then.
        if (!isAdded()) return;
        NavDestination currentDestination = getNavController().getCurrentDestination();
        // Pops only while this dialog is still the current destination, leaving any other
        // destination on top untouched.
        if (currentDestination != null && currentDestination.getId() == R.id.multi_error_dialog) {
            popBackStack();
        }
        EventBus.getInstance().post(new MultiThreadErrorDialogFragment.DismissEvent());
    }

    public static class DismissEvent {
    }

    /**
     * Event for a chosen action: 1 means edit and 3 means retry, as posted by onEdit and onRetry.
     */
    public static class ErrorActionEvent {
        int action;
        SetupData setupData;

        public ErrorActionEvent(int action, SetupData setupData) {
            this.action = action;
            this.setupData = setupData;
        }

        public int getAction() {
            return action;
        }

        public SetupData getSetupData() {
            return setupData;
        }
    }

    /**
     * Carries the manual flag passed to onAutoDiscover; isEnabled returns it.
     */
    public static class AutoDiscoverEvent {
        boolean enabled;

        public AutoDiscoverEvent(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
