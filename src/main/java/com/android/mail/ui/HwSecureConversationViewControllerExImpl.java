/*
 * Adds S/MIME handling to the secure conversation view, controlled by a flag that SmimeUtilities
 * sets once at construction; when it is off, most public methods do nothing or return null
 * (renderBody returns true). onCreateView must run first: it looks up the certificate, mail-type
 * and sync-notice views and sends both certificate buttons to onClick. renderMessage stores the
 * message that later clicks and menu updates read, and records whether the message is signed.
 * renderBody decides from the account protocol whether the body may be shown, and switches a
 * not-fully-synced notice and the web view through the controller it is given. Certificate actions
 * start activities from the fragment returned by the callbacks passed to setCallback.
 */
package com.android.mail.ui;

import androidx.fragment.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.activity.DisplaySignCertActivity;
import com.android.email.activity.setup.SecureSettingsActivity;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.mail.R;
import com.android.email.browse.ConversationMessage;
import com.android.email.browse.MessageHeaderView;
import com.android.email.ui.ConversationViewProgressController;
import com.android.email.ui.SecureConversationViewControllerCallbacks;
import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.utility.HwUtils;

public class HwSecureConversationViewControllerExImpl extends HwSecureConversationViewControllerEx implements
        View.OnClickListener {
    private TextView mDisplayCert;
    private TextView mInstallCert;
    private SecureConversationViewControllerCallbacks mCallbacks;
    private LinearLayout mLinearLayoutDisplay;
    private LinearLayout mLinearLayoutInstall;
    private TextView mDisplayEmailType;
    /**
     * Last message passed to renderMessage; checkCertEvent and getAccountId read it, so
     * certificate actions need renderMessage to have run first.
     */
    private ConversationMessage mMessage;
    /**
     * Notice shown in place of the body when a secured message is not fully synced; it is looked
     * up only when S/MIME is enabled.
     */
    private TextView mSyncNotComView;
    /**
     * Read once in the constructor, so a later change in S/MIME availability does not affect an
     * existing instance.
     */
    private boolean mIsSmimeEnabled;
    /**
     * Set by renderMessage and read by updateCertMenuItem; it stays false until a message is
     * rendered.
     */
    private boolean mSigned;

    public HwSecureConversationViewControllerExImpl(){
        mIsSmimeEnabled = SmimeUtilities.isSmimeEnabled();
    }

    @Override
    public void setCallback(SecureConversationViewControllerCallbacks cb) {
        mCallbacks = cb;
    }

    @Override
    public void onCreateView(View root) {
        // Views are looked up only when S/MIME is enabled, so the fields stay null otherwise; the
        // getters below check the same flag before returning them.
        if (mIsSmimeEnabled) {
            mDisplayEmailType = (TextView)root.findViewById(R.id.smime_connection);
            mSyncNotComView = (TextView) root.findViewById(R.id.sync_not_com);
            // S/MIME
            mDisplayCert = (TextView)root.findViewById(R.id.check_cert);
            mInstallCert = (TextView)root.findViewById(R.id.install_cert);
            mLinearLayoutDisplay = (LinearLayout)root.findViewById(R.id.smime_cert_disp);
            mLinearLayoutInstall = (LinearLayout)root.findViewById(R.id.smime_cert_install);
            // Both buttons go to onClick, which chooses the action by view id.
            mDisplayCert.setOnClickListener(this);
            mInstallCert.setOnClickListener(this);
        }
    }

    @Override
    public void renderMessage(Context context, ConversationMessage message, MessageHeaderView headerView,
            ConversationViewProgressController progressController, long mAccountId) {
        if (mIsSmimeEnabled) {
            mMessage = message;
            // set S/MIME Icon visibility
            headerView.showSignOrEncryptIcon(mMessage.security);
            // bit 2 of the security flags marks a signed message
            mSigned = ((mMessage.security & 2) != 0);
            // loaded status 1 means the message has been fully loaded
            if (mMessage.mLoadedStatus != EmailContent.Message.FLAG_LOADED_COMPLETE) {
                // A secured (security > 0) message that is not completely loaded on an "eas"
                // account has hasAttachments cleared on the passed object, which is the same
                // object stored in mMessage.
                if (mMessage.security > 0) {
                    String protocol = HwUtils.getAccountProtocolById(context, mAccountId);
                    if ("eas".equals(protocol)) {
                        message.hasAttachments = false;
                    }
                }
            }
        }
    }

    @Override
    public boolean renderBody(Context context, SecureConversationViewController mSecureConversationViewController,
            ConversationMessage mMessage, long mAccountId) {
        // Returns true when the caller may render the body and false when it should stop; without
        // S/MIME rendering is always allowed.
        if (!mIsSmimeEnabled) {
            return true;
        } else {
            String protocol = HwUtils.getAccountProtocolById(context, mAccountId);
            // Only secured messages are checked; unsecured messages, and protocols other than imap
            // and eas, reach the final true without touching the notice.
            if (mMessage.security > 0) {
                if ("imap".equals(protocol)) {
                    // For imap, a secured message that is not fully loaded shows the notice and
                    // blocks rendering, e.g. a mLoadedStatus other than FLAG_LOADED_COMPLETE gives
                    // showSyncNotComView(true) and false; once it is loaded, a notice shown
                    // earlier is hidden.
                    if (mMessage.mLoadedStatus != EmailContent.Message.FLAG_LOADED_COMPLETE) {
                        showSyncNotComView(mSecureConversationViewController,true);
                        return false;
                    } else {
                        showSyncNotComView(mSecureConversationViewController,false);
                    }
                } else if ("eas".equals(protocol)) {
                    // For eas, the load status is not checked; the message is blocked only when
                    // its id is a key in the failed-fetch map that HwUtils keeps.
                    if (HwUtils.getFetchEasMessageFailedMap().containsKey(mMessage.getId())) {
                        showSyncNotComView(mSecureConversationViewController,true);
                        LogUtils.d("HwSecureConversationViewControllerExImpl", "fetchEasMessage failed, so return");
                        return false;
                    } else {
                        showSyncNotComView(mSecureConversationViewController,false);
                    }
                }
            }
        }
        return true;
    }

    /**
     * show=true dismisses the loading indicator, shows the notice and hides the web view;
     * show=false reverses this only while the notice is visible, so repeated hide calls do not
     * call changeWebViewVisState again. It is called only from renderBody after the S/MIME check,
     * so onCreateView has already found the notice view.
     */
    private void showSyncNotComView(SecureConversationViewController mSecureConversationViewController,boolean show) {
        if (show) {
            mSecureConversationViewController.dismissLoadingStatus();
            mSyncNotComView.setVisibility(View.VISIBLE);
            mSecureConversationViewController.changeWebViewVisState(false);
        } else if (mSyncNotComView.getVisibility() == View.VISIBLE) {
            mSyncNotComView.setVisibility(View.GONE);
            mSecureConversationViewController.changeWebViewVisState(true);
            LogUtils.d("HwSecureConversationViewControllerExImpl", "hide syncNotComView msg:%s",
                mSecureConversationViewController.getMessage() != null ? mSecureConversationViewController
                        .getMessage() : "is null");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_cert:
                checkCertEvent();
                break;
            case R.id.install_cert:
                LogUtils.d("HwSecureConversationViewControllerExImpl", "install cert called");
                // The fragment is cast to SecureConversationViewFragment without a check, so the
                // callbacks must supply a fragment of that type.
                SecureConversationViewFragment fm = (SecureConversationViewFragment) mCallbacks.getFragment();
                try {
                    // The account id comes from mMessage's account URI, so a message must have
                    // been rendered; if no settings activity is found, the error is logged and not
                    // thrown.
                    Intent secureSettingsIntent = SecureSettingsActivity.getIntentForSecure(fm.getActivity(), getAccountId());
                    fm.startActivityForResult(secureSettingsIntent, 2);
                } catch (ActivityNotFoundException ex) {
                    LogUtils.e("HwSecureConversationViewControllerExImpl", "secure setting->" + ex);
                }
                break;
        }
    }

    @Override
    public void checkCertEvent() {
        // Does nothing until renderMessage has stored a message; the certificate screen receives
        // the message id and the fragment's local-trust flag.
        if (mIsSmimeEnabled) {
            if (mMessage != null) {
                Fragment fm = mCallbacks.getFragment();
                try {
                    Intent signCertIntent = new Intent(fm.getActivity(), DisplaySignCertActivity.class);
                    signCertIntent.putExtra("messageId", mMessage.id);
                    signCertIntent.putExtra("localTrust", isLocalTrust());
                    fm.startActivityForResult(signCertIntent, 1);
                } catch (ActivityNotFoundException ex) {
                    LogUtils.e("HwSecureConversationViewControllerExImpl", "display cert->" + ex);
                }
            }
        }
    }

    /**
     * Parses the last path segment of the message's account URI, e.g. a URI ending in /7 gives 7;
     * a non-numeric or null segment throws NumberFormatException, which is logged, and the method
     * returns -1.
     */
    private long getAccountId() {
        long accountId = -1;
        try {
            accountId = Long.parseLong(mMessage.accountUri.getLastPathSegment());
        } catch (NumberFormatException ex) {
            LogUtils.d("HwSecureConversationViewControllerExImpl", "getAccountId -> parse id error:", ex);
        }
        return accountId;
    }

    @Override
    public LinearLayout getLinearLayout(boolean isDisplay) {
        if (mIsSmimeEnabled) {
            // Returns the certificate display layout when isDisplay is true and the install layout
            // otherwise.
            return isDisplay ? mLinearLayoutDisplay : mLinearLayoutInstall;
        } else {
            return null;
        }
    }

    @Override
    public TextView getDisplayEmailTypeView() {
        if (mIsSmimeEnabled) {
            return mDisplayEmailType;
        } else {
            return null;
        }
    }

    @Override
    public void updateCertMenuItem(Menu menu) {
        // The check-certificate menu item is visible only for a message that renderMessage marked
        // as signed; if the menu has no such item, nothing happens.
        if (mIsSmimeEnabled) {
            MenuItem item = menu.findItem(R.id.mw_check_cert);
            if (item != null) {
                item.setVisible(mSigned);
            }
        }
    }

    private boolean isLocalTrust() {
        // Reads the trust flag from the callbacks' fragment only when that fragment is a
        // SecureConversationViewFragment; with no callbacks, no fragment or another fragment type,
        // it returns false.
        if (mCallbacks != null && mCallbacks.getFragment() != null
                && mCallbacks.getFragment() instanceof SecureConversationViewFragment) {
            SecureConversationViewFragment fragment = (SecureConversationViewFragment)mCallbacks.getFragment();
            return fragment.isLocalTrust();
        }
        return false;
    }
}
