package com.velberia.ex.chips;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.android.email.providers.Account;
import com.velberia.exchange.eas.EasResolveRecipients;
import com.velberia.exchange.provider.ResolveRecipientsResult;
import com.velberia.smime.db.EasCertificate;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The WPS compose screen's check of its recipients for an encrypted message, written from its callers
 * (`compose/ComposeEncrypter`): each address's S/MIME certificate, the one stored for the account or else the one the
 * Exchange server resolves, is looked up on a worker thread. A certificate that is valid now is trusted, one that is
 * not is distrusted, an address without one is invalid; the listeners hear the start, each result and the end.
 */
public class RecipientVerifier {

    /** Hears a check: its start, its results, and the end of the addresses asked for. */
    public interface VerifyListener {
        void onPreVerify(ArrayList recipients);

        void onPostVerify(ArrayList<VerifyResult> results);

        void onVerifyDone();
    }

    /** One address's result, with the certificate found for it (base64), if any. */
    public static class VerifyResult {
        private static final int TRUST = 0;
        private static final int DISTRUST = 1;
        private static final int INVALID = 2;

        private final String mRecipient;
        private final String mRecipientCert;
        private final int mState;

        VerifyResult(String recipient, String recipientCert, int state) {
            mRecipient = recipient;
            mRecipientCert = recipientCert;
            mState = state;
        }

        public String getRecipient() {
            return mRecipient;
        }

        public String getRecipientCert() {
            return mRecipientCert;
        }

        public boolean isTrust() {
            return mState == TRUST;
        }

        public boolean isDisTrust() {
            return mState == DISTRUST;
        }

        public boolean isInvalid() {
            return mState == INVALID;
        }
    }

    private final Context mContext;
    private Account mAccount;
    private final List<VerifyListener> mListeners = new CopyOnWriteArrayList<>();
    private final Set<String> mPending = Collections.synchronizedSet(new HashSet<>());
    private HandlerThread mThread;
    private Handler mHandler;

    public RecipientVerifier(Context context, Account account) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAccount = account;
    }

    public void addListener(VerifyListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** The account whose certificates and server the next checks use. */
    public void changeAccount(Account account) {
        mAccount = account;
    }

    /** Asks for the address's check; the listeners hear it on the worker thread. */
    public void verify(final String recipient) {
        if (TextUtils.isEmpty(recipient)) {
            return;
        }
        mPending.add(recipient);
        final Account account = mAccount;
        handler().post(() -> {
            if (!mPending.contains(recipient)) {
                return;
            }
            ArrayList<String> recipients = new ArrayList<>();
            recipients.add(recipient);
            for (VerifyListener listener : mListeners) {
                listener.onPreVerify(recipients);
            }
            VerifyResult result = check(account, recipient);
            if (!mPending.remove(recipient)) {
                return;
            }
            ArrayList<VerifyResult> results = new ArrayList<>();
            results.add(result);
            for (VerifyListener listener : mListeners) {
                listener.onPostVerify(results);
            }
            if (mPending.isEmpty()) {
                for (VerifyListener listener : mListeners) {
                    listener.onVerifyDone();
                }
            }
        });
    }

    /** Drops the address's check if it has not ended; its listeners hear nothing of it. */
    public void cancelVerify(String recipient) {
        mPending.remove(recipient);
    }

    /** Ends the checks: pending ones are dropped, the listeners are let go and the worker stops. */
    public void quit() {
        mPending.clear();
        mListeners.clear();
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
            mHandler = null;
        }
    }

    private synchronized Handler handler() {
        if (mHandler == null) {
            mThread = new HandlerThread("RecipientVerifier");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
        return mHandler;
    }

    private VerifyResult check(Account account, String recipient) {
        if (account == null) {
            return new VerifyResult(recipient, null, VerifyResult.INVALID);
        }
        EasCertificate stored = EasCertificate.restore(mContext, recipient, account.accountKey());
        String certificate = stored == null ? null : stored.mCertificate;
        if (TextUtils.isEmpty(certificate)) {
            certificate = resolveFromServer(account, recipient);
        }
        if (TextUtils.isEmpty(certificate)) {
            return new VerifyResult(recipient, null, VerifyResult.INVALID);
        }
        EasCertificate cert = new EasCertificate();
        cert.mCertificate = certificate;
        try {
            cert.crateCert().checkValidity();
            return new VerifyResult(recipient, certificate, VerifyResult.TRUST);
        } catch (CertificateException | IllegalArgumentException e) {
            return new VerifyResult(recipient, certificate, VerifyResult.DISTRUST);
        }
    }

    /** The certificate the account's Exchange server resolves for the address, or null (no Exchange account, none). */
    private String resolveFromServer(Account account, String recipient) {
        com.android.emailcommon.provider.Account stored =
                com.android.emailcommon.provider.Account.restoreAccountWithId(mContext, account.accountKey());
        if (stored == null || !"eas".equals(stored.getProtocol(mContext))) {
            return null;
        }
        EasResolveRecipients resolve = new EasResolveRecipients(mContext, stored);
        ArrayList<String> to = new ArrayList<>();
        to.add(recipient);
        resolve.retrieveSmimeCert(to);
        for (ResolveRecipientsResult.ResolveRecipientsData data : resolve.getResults().mDatas) {
            String address = data.get(ResolveRecipientsResult.ResolveRecipientsData.EMAIL_ADDRESS);
            String toAddress = data.get(ResolveRecipientsResult.ResolveRecipientsData.TO);
            String certificate = data.get(ResolveRecipientsResult.ResolveRecipientsData.CERTIFICATE);
            if ((recipient.equalsIgnoreCase(address) || recipient.equalsIgnoreCase(toAddress))
                    && !TextUtils.isEmpty(certificate)) {
                return certificate;
            }
        }
        return null;
    }
}
