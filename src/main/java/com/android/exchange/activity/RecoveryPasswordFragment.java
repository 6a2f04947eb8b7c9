/*
 * Lets the user type a recovery password twice for one Exchange account and send it to the server.
 * Both edit fields report text changes to validateFields, which enables Save only when the two
 * fields hold the same non-empty text. Save attaches SetRecoveryPasswordHandler to the
 * SetRecoveryPasswordResults callback, shows a spinner and calls the Exchange service proxy. The
 * service's status arrives on the binder callback, which posts a message to the handler so the
 * outcome runs on the handler's thread. On success the password is stored through
 * RecoveryPasswordController and the screen closes; on failure a toast is shown and the spinner is
 * dismissed.
 */
package com.android.exchange.activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.service.EmailServiceProxy;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.utility.LogHelper;
import com.android.exchange.controller.RecoveryPasswordController;

/**
 * Fragment for entering and saving the recovery password of an account.
 */
public class RecoveryPasswordFragment extends Fragment implements View.OnClickListener,TextWatcher {
    // UI support
    Context mContext = null;
    /**
     * Id of the account being edited; it stays -1 when the arguments carry no account, and that
     * value is passed to the service unchanged.
     */
    private long mAccountId = -1;
    private EditText mPasswordView;
    private EditText mPasswordVarifyView;
    private Button mSaveButton;
    private ProgressDialog mProgressDialog;
    /**
     * Binder callback given to the service; it is created once and kept across onCreateView calls,
     * while mHandler is replaced on each call.
     */
    private SetRecoveryPasswordResults mResult = null;
    /**
     * Previously stored recovery password, read in onCreateView to prefill both fields.
     */
    private String mPassword = null;

    /**
     * Receives the result messages posted from the binder callback; it is built in onCreateView,
     * so its messages run on the thread that creates the view.
     */
    private SetRecoveryPasswordHandler mHandler = null;
    private static final String EXTRA_ACCOUNT_ID = "com.android.exchange.recoverypassword._ACCOUNT_ID";
    /**
     * Key under which getArgs stores the account and onCreateView reads it back.
     */
    private static final String BUNDLE_KEY_ACCOUNT = "RecoveryPasswordFragment.account";

    /**
     * Service callback in which only setRecoveryPasswordSettingsStatus does anything; every other
     * status method is left empty.
     */
    private class SetRecoveryPasswordResults extends IEmailServiceCallback.Stub {
        /**
         * Set to mHandler just before a save and cleared in onDestroy, so results that arrive
         * after the fragment is destroyed are dropped.
         */
        SetRecoveryPasswordHandler mSyncHandler = null;

        @Override
        public void onSyncStatus(long accountId, long mailboxId, int progress, int statusCode) {
        }

        @Override
        public void loadAttachmentStatus(long messageId, long attachmentId, int statusCode,
                int progress) {
        }

        @Override
        public void syncMailboxListStatus(long accountId, int statusCode, int progress) {
        }

        @Override
        public void syncMailboxStatus(long mailboxId, int statusCode, int progress) {
        }

        @Override
        public void sendMessageStatus(long messageId, String subject, int statusCode, int progress) {
        }

        @Override
        public void loadMessageBodyStatus(long messageId, int statusCode, int progress) {
        }

        @Override
        public void getOutOfOfficeSettingsStatus(long accountId, int statusCode) {
        }

        @Override
        public void setOutOfOfficeSettingsStatus(long accountId, int statusCode) {
        }

        @Override
        public void setRecoveryPasswordSettingsStatus(long accountId, int statusCode) {
            // Copied to a local so that a clear from onDestroy cannot null the field between the
            // check and the call.
            SetRecoveryPasswordHandler handler = mSyncHandler;
            if (handler == null) {
                return;
            }
            // Status 0 means success; any other code, such as 1, takes the failure path.
            if (statusCode != 0) {
                handler.setRecoveryPasswordResultFaile();
            } else {
                handler.setRecoveryPasswordResultSucess();
            }

        }

        @Override
        public void downloadRemainDataStatus(long accountId, long messageId, int statusCode,
                int progress) {
        }

        @Override
        public void downloadSMIMEDataStatus(long accountId, long messageId, int statusCode,
                int progress) {
        }

    }

    private class SetRecoveryPasswordHandler extends Handler {

        private static final int SET_RECOVERY_PASSWORD_SUECESS = 1;
        private static final int SET_RECOVERY_PASSWORD_FAILE = 2;

        @Override
        public void handleMessage(final Message msg) {
            // Turns the two result codes back into fragment callbacks; unknown codes go to the
            // default Handler behaviour.
            switch (msg.what) {
                case SET_RECOVERY_PASSWORD_SUECESS:
                    onSetRecoveryPasswordSucess();
                    break;
                case SET_RECOVERY_PASSWORD_FAILE:
                    onSetRecoveryPasswordFaile();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

        /**
         * Runs on the binder thread; the message targets the fragment's current mHandler, which is
         * not necessarily this instance.
         */
        public void setRecoveryPasswordResultSucess() {
            Message msg = Message.obtain(mHandler, SET_RECOVERY_PASSWORD_SUECESS);
            mHandler.sendMessage(msg);
        }

        public void setRecoveryPasswordResultFaile() {
            Message msg = Message.obtain(mHandler, SET_RECOVERY_PASSWORD_FAILE);
            mHandler.sendMessage(msg);
        }

    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Create an Intent to start the settings screen. The account id is added
     * only when it is not -1.
     */
    public static Intent createIntent(Context fromActivity, long accountId) {
        Intent filter = new Intent(fromActivity, OOFSettingFragment.class);
        // Clears the activities above the target in the task instead of stacking a new copy.
        filter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (accountId != -1) {
            filter.putExtra(EXTRA_ACCOUNT_ID, accountId);
        }

        return filter;
    }

    /**
     * Builds the arguments bundle that onCreateView expects, with the account under
     * BUNDLE_KEY_ACCOUNT.
     */
    public static synchronized Bundle getArgs(Account acct) {
        Bundle b = new Bundle();
        b.putParcelable(BUNDLE_KEY_ACCOUNT, acct);
        return b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reuses the callback from an earlier view creation, while the handler below is made fresh
        // every time.
        if (mResult == null) {
            mResult = new SetRecoveryPasswordResults();
        }
        mHandler = new SetRecoveryPasswordHandler();

        if (Email.DEBUG) {
            Log.d("Email", "RecoveryPasswordFragment onCreateView");
        }

        Context context = getActivity();
        mContext = context;
        Bundle args = getArguments();
        // getArguments must not be null here, so the fragment has to be created with arguments
        // such as those from getArgs.
        Account account = args.getParcelable(BUNDLE_KEY_ACCOUNT);

        if (account != null) {
            mAccountId = account.mId;
        }
        View view = inflater.inflate(R.layout.recovery_password_fragment, container, false);

        mSaveButton = (Button)view.findViewById(R.id.btn_save);
        Button cancelButton = (Button)view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        mPasswordView = (EditText)view.findViewById(R.id.password);
        mPasswordView.addTextChangedListener(this);
        mPasswordVarifyView = (EditText)view.findViewById(R.id.password_validate);
        mPasswordVarifyView.addTextChangedListener(this);
        
        mSaveButton.setOnClickListener(this);
        // Save starts disabled until validateFields finds two matching, non-empty entries.
        mSaveButton.setEnabled(false);

        mPassword = RecoveryPasswordController.getInstance().getRecoveryPassword(mContext);
        
        // Each setText fires afterTextChanged: after the first call the second field is still
        // empty and Save stays off, and after the second call both fields match and Save turns on.
        if(mPassword!= null && mPassword.length()>0){
            mPasswordView.setText(mPassword);
            mPasswordVarifyView.setText(mPassword);
        }
        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // With the handler detached, later service results return early in
        // setRecoveryPasswordSettingsStatus.
        if (null != mResult) {
            mResult.mSyncHandler = null;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                onSaveSetting();
                break;
            case R.id.btn_cancel:
                getActivity().onBackPressed();
        }
    }

    /**
     * Sends the recovery password to the server.
     */
    private void onSaveSetting() {
        // The handler must be attached before the service call, or the result would be ignored.
        mResult.mSyncHandler = mHandler;
        EmailServiceProxy svc = getExchangeService(mContext, mResult);
        try {
            createProgressDialog();
            // Back dismisses the spinner, and returning false lets the key event carry on; the
            // service call is not cancelled and its result is still handled.
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                        dismissProgressDialog();
                    }
                    return false;
                }
            });
            mProgressDialog.setMessage(getString(R.string.ooof_sync_setting));
            mProgressDialog.show();
            
            // Sends the current text of the first field; the result comes back through mResult.
            svc.setRecoveryPasswordSettings(mContext, mAccountId, mPasswordView.getText().toString(), mResult);

        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed remote call is reported the same way as a server rejection.
            onSetRecoveryPasswordFaile();
        }
    }

    private void createProgressDialog() {
        // An existing dialog is reused; only after dismissProgressDialog nulls it is a new one
        // built.
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
    }

    private void dismissProgressDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
            // Nulling the field makes repeated dismiss calls do nothing and makes the next save
            // build a new dialog.
            mProgressDialog = null;
        }
    }
    
    private static EmailServiceProxy getExchangeService(Context context, IEmailServiceCallback callback) {
        // Each save builds a new proxy for this intent action, with the callback attached.
        return new EmailServiceProxy(context, "com.android.email.EXCHANGE_INTENT", callback);
    }
    
    private void onSetRecoveryPasswordSucess() {
        dismissProgressDialog();
        // Reads the field again rather than reusing the value that was sent; the two differ only
        // if the text was edited while the spinner was up.
        String pwd =mPasswordView.getText().toString();

        try{
            // The password is stored locally only after the server accepted it; if that throws,
            // the screen stays open and shows an error toast.
            RecoveryPasswordController.getInstance().activeRecoveryParrword(mContext,mAccountId, pwd);
            Toast.makeText(mContext, R.string.information_save_success, Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }catch(Exception ex){
            Toast.makeText(mContext, R.string.information_save_error, Toast.LENGTH_SHORT).show();
            LogHelper.e("Email","onSetRecoveryPasswordSucess exception ",ex);
        }
    }

    private void onSetRecoveryPasswordFaile() {
        Toast.makeText(mContext, R.string.account_setup_failed_dlg_server_message,
                Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        validateFields();
        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    private void validateFields(){
        
        String passwordString =mPasswordView.getText().toString();
        String varifypasswordString = mPasswordVarifyView.getText().toString();
        // For example, "abc" and "abc" enable Save, while "abc" and "abd", or either field empty,
        // disable it.
        if(passwordString!= null && mPasswordView!= null && passwordString.length()>0 && varifypasswordString.length()>0 &&passwordString.equals(varifypasswordString)){
            
            mSaveButton.setEnabled(true);
        }else{
            mSaveButton.setEnabled(false);
        }
        
    }

}
