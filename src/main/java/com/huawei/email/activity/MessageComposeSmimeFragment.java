/*
 * Shows the sign and encrypt toggle icons while a message is composed, and tracks whether it
 * should be signed or encrypted. setAccount reads the account's default and forced flags and its
 * two key aliases, then posts updateIcon 200 ms later. onResume starts LoadCertTask, which checks
 * in the background that each alias has a certificate chain in KeyChain. When the result differs
 * from the current visibility, it replaces it and calls updateIcon again. updateIcon derives the
 * sign and encrypt states from the visibility flags and from the set message, the account defaults
 * or restored values. These states survive recreation through the saved Bundle.
 */
package com.huawei.email.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.email.security.SmimePolicies;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * this fragment is contained by MessageCompose
 */
public class MessageComposeSmimeFragment extends Fragment implements View.OnClickListener {
    /**
     * let the container know icon changed
     */
    public interface Callback {
        /**
         * this called when update encrypt button status
         */
        void encUpdateUI();
    }

    private static final String TAG = "MessageComposeSmimeFragment";

    /**
     * Only read in updateIcon, where it forces the encrypt icon visible even when the account has
     * no encrypt alias.
     */
    private boolean mForceEnc = false;

    /**
     * Start as whether each alias is non-empty. After a certificate check these become whether a
     * certificate was found.
     */
    private boolean mShowSign = false;

    private boolean mShowEnc = false;

    private boolean mDefaultSign = false;

    private boolean mDefaultEnc = false;

    /**
     * These are the values reported by isSignEnabled and isEncEnabled and flipped by onClick.
     */
    private boolean mSignState = false;

    private boolean mEncState = false;

    // when configuration changed, don't reset signature and encrypt icon state
    private boolean mResetState = true;

    private ImageView mSignature;

    private ImageView mEncrypt;

    private Account mAccount;

    private String mSignAlias;

    private String mEncAlias;

    /**
     * Reused between runs. updateUI clears it before adding the aliases to check.
     */
    private List<String> mKeyAlias = new ArrayList<String>();

    private Callback mCallback;

    /**
     * -1 means no message was set, so updateIcon falls back to the account defaults.
     */
    private long mMessageId = -1L;

    // load cert and check result async to avoid ANR
    private LoadCertTask mLoadCertTask;

    // get SmimePolicies instance
    private SmimePolicies mSmimePolicies;

    /**
     * set message id and its sign and encrypt states
     * @param message mail message
     */
    public void setMessage(EmailContent.Message message) {
        // The message must be non-null. Its flags are kept by updateIcon, but only while the
        // matching icon is visible.
        mMessageId = message.mId;
        mSignState = message.isSigned();
        mEncState = message.isEncrypted();
    }

    /**
     * init object
     * @param fm Fragment Manager
     * @param account a mail account
     * @return MessageComposeSmimeFragment object
     */
    public static MessageComposeSmimeFragment init(FragmentManager fm, Account account) {
        LogUtils.i(TAG, "init");
        final MessageComposeSmimeFragment fragment = new MessageComposeSmimeFragment();
        fragment.setAccount(account);
        // executePendingTransactions runs the add at once, so the fragment is attached when init
        // returns instead of on a later pass.
        fm.beginTransaction().add(R.id.smime_sign_icon_container, fragment,
                "MessageComposeSmimeFragment").commit();
        fm.executePendingTransactions();
        return fragment;
    }

    public void setAccount(Account account) {
        LogUtils.i(TAG, "setAccount");
        if (null == account) {
            LogUtils.e(TAG, "setAccount account is null");
            return;
        }
        mAccount = account;
        // instantiate SmimePolicies
        instantiateSmimePolicies();

        // account flags for default sign, default encrypt and forced encrypt
        int flag = mAccount.getFlags();
        // These are bit tests on the account flags. For example, flags 0x0C000000 set default sign
        // and default encrypt but not forced encrypt.
        mDefaultSign = (flag & 0x4000000) != 0;
        mDefaultEnc = (flag & 0x8000000) != 0;
        mForceEnc = (flag & 0x10000000) != 0;
        mSignAlias = mAccount.getPrivateKeyAlias();
        mEncAlias = mAccount.getEncryptKeyAlias();
        // A null or empty alias hides its icon. No certificate check is run for a hidden icon.
        mShowSign = !TextUtils.isEmpty(mSignAlias);
        mShowEnc = !TextUtils.isEmpty(mEncAlias);

        // The delay defers the state and icon update. If the views do not exist yet, setSignIcon
        // and setEncIcon return early and only the states change.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateIcon();
            }
        }, 200);
    }

    /**
     * Its handleMessage does nothing extra; it is used only to post the delayed updateIcon to the
     * thread that created the fragment.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    // checks in the background whether the configured certificates exist
    private void updateUI() {
        mKeyAlias.clear();
        // Only aliases of icons shown now are checked. With none, no task starts and visibility
        // stays as setAccount left it.
        if (mShowSign) {
            mKeyAlias.add(mSignAlias);
        }
        if (mShowEnc) {
            mKeyAlias.add(mEncAlias);
        }

        if (mKeyAlias.size() > 0) {
            mLoadCertTask = new LoadCertTask();
            mLoadCertTask.execute(mKeyAlias);
        }
    }

    /**
     * onResume: start the certificate check
     */
    @Override
    public void onResume() {
        super.onResume();
        // The account is null when setAccount never received one and nothing was restored.
        if (mAccount != null) {
            updateUI();
        } else {
            LogUtils.e(TAG, "account is null, this should not happen");
        }
    }

    /**
     * onPause
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * onDestroyView
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLoadCertTask != null) {
            // With cancel(true), AsyncTask skips onPostExecute, so the task cannot change icons
            // after the view is gone.
            mLoadCertTask.cancel(true);
            mLoadCertTask = null;
        }
    }

    /**
     * update sign and encrypt states and icons
     */
    public void updateIcon() {
        // Because of the OR, a forced account shows the encrypt icon even after the certificate
        // check hid it.
        mShowEnc = mShowEnc || mForceEnc;
        // a set message keeps its own states
        if (mMessageId != -1L) {
            mSignState = (mShowSign && mSignState);
            mEncState = (mShowEnc && mEncState);
        } else if (mResetState) {
            mSignState = (mShowSign && mDefaultSign);
            mEncState = (mShowEnc && mDefaultEnc);
        }
        setSignIcon();
        setEncIcon();
    }

    /**
     * get SmimePolicies
     */
    private void instantiateSmimePolicies() {
        // Created once per fragment. A later setAccount with another account keeps the first
        // SmimePolicies.
        if (mSmimePolicies == null) {
            mSmimePolicies = SmimePolicies.instance(getContext(), mAccount);
        }
    }

    /**
     * onCreateView
     * @param inflater : LayoutInflater
     * @param container : ViewGroup
     * @param savedInstanceState : Bundle
     * @return : View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.smime_sign_icon, container, false);

        mSignature = UiUtilities.getView(v, R.id.smime_sign_icon);
        mEncrypt = UiUtilities.getView(v, R.id.smime_enc_icon);
        mEncrypt.setOnClickListener(this);
        mSignature.setOnClickListener(this);

        // mResetState is cleared before setAccount so its updateIcon keeps the restored states.
        // The "MESSGE_ID" key must match onSaveInstanceState.
        if (savedInstanceState != null) {
            mAccount = savedInstanceState.getParcelable("ACCOUNT");
            mMessageId = savedInstanceState.getLong("MESSGE_ID", -1L);
            mSignState = savedInstanceState.getBoolean("SIGN_STATE", false);
            mEncState = savedInstanceState.getBoolean("ENC_STATE", false);
            mResetState = false;
            setAccount(mAccount);
        }
        return v;
    }

    /**
     * onSaveInstanceState
     * @param outState : Bundle
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ACCOUNT", mAccount);
        outState.putLong("MESSGE_ID", mMessageId);
        outState.putBoolean("SIGN_STATE", mSignState);
        outState.putBoolean("ENC_STATE", mEncState);
    }

    /**
     * setCallback
     * @param callback : Callback
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * whether need to sign
     * @return mSignState
     */
    public boolean isSignEnabled() {
        return mSignState;
    }

    /**
     * whether need to encrypt
     * @return mEncState
     */
    public boolean isEncEnabled() {
        return mEncState;
    }

    /**
     * disableEnc()
     */
    public void disableEnc() {
        // Only the state changes here. The icon is not redrawn and the callback is not run.
        mEncState = false;
    }

    /**
     * some icon is clicked
     * @param v : View
     */
    @Override
    public void onClick(View v) {
        // Each click flips one state and redraws only that icon.
        switch (v.getId()) {
            case R.id.smime_sign_icon: {
                mSignState = !mSignState;
                setSignIcon();
                break;
            }
            case R.id.smime_enc_icon: {
                mEncState = !mEncState;
                setEncIcon();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void setSignIcon() {
        if (mSignature == null) {
            return;
        }
        mSignature.setImageResource(mSignState ? R.drawable.ic_sign_enabled_padding
                : R.drawable.ic_sign_disabled_padding);
        // The content description is set only for a visible icon.
        mSignature.setVisibility(mShowSign ? View.VISIBLE : View.GONE);
        if (mShowSign) {
            mSignature.setContentDescription(mSignState
                    ? getResources().getString(R.string.signature_is_enabled)
                    : getResources().getString(R.string.signature_is_disabled));
        }
    }

    private void setEncIcon() {
        if (mEncrypt == null) {
            return;
        }
        mEncrypt.setImageResource(mEncState ? R.drawable.ic_enc_enabled_up
                : R.drawable.ic_enc_disabled_up);
        mEncrypt.setVisibility(mShowEnc ? View.VISIBLE : View.GONE);
        // to tell MessageCompose encrypt button is updated
        if (mCallback != null) {
            mCallback.encUpdateUI();
        }
        if (mShowEnc) {
            mEncrypt.setContentDescription(mEncState ? getResources().getString(R.string.encrypt_is_enabled)
                    : getResources().getString(R.string.encrypt_is_disabled));
        }
    }

    private boolean checkCertExist(String alias) {
        try {
            // Without an activity, the alias counts as missing. KeyChain.getCertificateChain may
            // block, which is why it runs inside LoadCertTask.
            if (alias != null && getActivity() != null) {
                final X509Certificate[] certs = KeyChain.getCertificateChain(
                        getActivity().getApplicationContext(), alias);
                // A null or empty chain, or a logged KeyChainException or InterruptedException,
                // all give false.
                if (certs != null && certs.length > 0) {
                    return true;
                }
            }
        } catch (KeyChainException e) {
            LogUtils.e(TAG, "KeyChainException is " + e);
        } catch (InterruptedException e1) {
            LogUtils.e(TAG, "Exception is " + e1);
        }
        return false;
    }

    /**
     * Both flags default to false, so an alias left out of the list reads as having no
     * certificate.
     */
    class LoadCertTask extends AsyncTask<List<String>, Void, Void> {
        private boolean mInnerShowSignFlag;

        private boolean mInnerShowEncFlag;

        @Override
        protected Void doInBackground(List<String>... params) {
            List<String> keyAlias = params[0];
            // The check uses equals. When the sign and encrypt aliases are equal, both are
            // checked.
            if (keyAlias.contains(mSignAlias)) {
                mInnerShowSignFlag = checkCertExist(mSignAlias);
            }
            if (keyAlias.contains(mEncAlias)) {
                mInnerShowEncFlag = checkCertExist(mEncAlias);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // only update when something changed
            if (mInnerShowSignFlag != mShowSign || mInnerShowEncFlag != mShowEnc) {
                mShowSign = mInnerShowSignFlag;
                mShowEnc = mInnerShowEncFlag;
                updateIcon();
            }
        }
    }
}
