/*
 * Manages the S/MIME encrypt and sign toggles on the compose screen and checks each recipient's
 * certificate trust. Views are bound by the four-argument constructor or by onViewCreated; init or
 * changeAccount then sets the account, reads its preferences to show or hide the toggles, and
 * creates the RecipientVerifier. A recipient passed to verifiyRecipient is answered from the trust
 * caches or queued for the verifier. Verifier callbacks post messages to a main-looper handler,
 * which updates the three recipient helpers and, once the pending queue is empty, re-enables
 * sending and the encrypt toggle. A distrusted or invalid recipient disables encryption and makes
 * canSend false until closeEncrypt is called.
 */
package com.velberia.mail.compose;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.android.email.R;
import com.android.email.databinding.CcBccViewBinding;
import com.android.email.databinding.ComposeActionBarLayoutBinding;
import com.android.email.databinding.ComposeBinding;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.PageCheckClickEvent;
import com.velberia.ex.chips.RecipientEditTextView;
import com.velberia.ex.chips.RecipientEditTextViewHelper;
import com.velberia.ex.chips.RecipientEntry;
import com.velberia.ex.chips.RecipientVerifier;
import com.android.email.preferences.AccountPreferences;
import com.android.email.providers.Account;
import com.velberia.smime.db.EasCertificate;
import com.norvavio.multiwindow.compose.ComposeViewHolder;
import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ComposeEncrypter implements View.OnClickListener, RecipientVerifier.VerifyListener {
    private Context mContext;
    private Account mAccount;

    /**
     * Destinations the verifier reported as trusted; later calls for the same destination skip the
     * verifier, and the list is cleared on account change.
     */
    private final List<String> mTrusts = new ArrayList<String>();
    /**
     * Destinations reported as distrusted, cached the same way as mTrusts so a repeat check just
     * replays the result.
     */
    private final List<String> mDisTrusts = new ArrayList<String>();
    /**
     * Destinations sent to the verifier and not yet handled by the handler; the encrypt and send
     * views stay locked until it is empty, and it is a concurrent queue because it is filled by
     * callers and drained by handler messages.
     */
    private final Queue<String> mQueue = new ConcurrentLinkedQueue<String>();
    /**
     * Recipients that block encryption: distrusted ones are added by the handler, invalid ones
     * directly in onPostVerify, and any entry here disables the encrypt toggle and canSend.
     */
    private final List<String> mDisTrustRecipients = new ArrayList<String>();
    private boolean mEncrypt;
    private boolean mSign;
    /**
     * Whether the account preferences allow encryption at all, as set by supportEncrypt;
     * changeAccount compares the old and new value.
     */
    private boolean mOpenEncrypt;
    /**
     * Set only by closeEncrypt; once true, canSend ignores distrusted recipients.
     */
    private boolean mShowed;
    private ImageView mDoSignIcon;

    private View mEncryptView;
    private View mSignView;
    private View mSendView;
    private View mChangeAccountView;
    private View mEncryptImgView;
    protected View mEncryptHolderView;

    private RecipientEditTextViewHelper toHelper;
    private RecipientEditTextViewHelper ccHelper;
    private RecipientEditTextViewHelper bccHelper;
    private RecipientVerifier mVerifier;

    private static final int MESSAGE_REQUEST_EXECUTE         = 1;
    private static final int MESSAGE_REQUEST_VERIFY_START    = 2;
    private static final int MESSAGE_REQUEST_VERIFY_DONE     = 3;

    /**
     * Bound to the main looper so every view update triggered by verifier callbacks runs on the UI
     * thread.
     */
    private Handler mHandler;
    /**
     * Certificate string per recipient destination collected from verify results, written to
     * storage by saveRecipientCerts.
     */
    private final HashMap<String, String> mRecipientsCerts = new HashMap<String, String>();
    private ComposeViewModel mViewModel;

    public ComposeEncrypter() {
    }

    public ComposeEncrypter(Context context, View actionBarView, View signView, View changeAccountView) {
        mEncryptView = actionBarView.findViewById(R.id.compose_smime_encrypt);
        mEncryptImgView = mEncryptView.findViewById(R.id.compose_smime_encrypt_img);
        mEncryptHolderView = actionBarView.findViewById(R.id.compose_smime_holder);
        mSendView = actionBarView.findViewById(R.id.compose_send_btn);
        mSignView = signView;
        mChangeAccountView = changeAccountView;

        mEncryptView.setOnClickListener(this);
        mSignView.setOnClickListener(this);

        mContext = context;
        mHandler = new EncryptHandler(Looper.getMainLooper());
    }

    /**
     * Rebinds all views and recreates the recipient helpers against the new layout bindings while
     * keeping the existing verification state, then restores the toggles if an account is already
     * set.
     */
    public void onViewCreated(ComposeViewHolder composeViewHolder, Context context,ComposeViewModel viewModel){

        ComposeActionBarLayoutBinding actionBarLayoutBinding = composeViewHolder.getComposeActionBarLayoutBinding();
        ComposeBinding composeBinding = composeViewHolder.getComposeBinding();

        mEncryptView = actionBarLayoutBinding.composeSmimeEncrypt;
        mEncryptImgView = actionBarLayoutBinding.composeSmimeEncryptImg;
        mEncryptHolderView = actionBarLayoutBinding.composeSmimeHolder;
        mSendView = actionBarLayoutBinding.composeSendBtn;
        mSignView = composeBinding.subjectBinding.doSign;
        mDoSignIcon = composeBinding.subjectBinding.doSignIcon;
        mChangeAccountView = actionBarLayoutBinding.fromAccountSelect;
        mHandler = new EncryptHandler(Looper.getMainLooper());

        mEncryptView.setOnClickListener(this);
        mSignView.setOnClickListener(this);

        mContext = context;
        mViewModel = viewModel;
        CcBccViewBinding ccBccViewBinding = composeViewHolder.getCcBccViewBinding();

        toHelper = new RecipientEditTextViewHelper(composeBinding.toBinding.to, this, "to");
        composeBinding.toBinding.to.setRecipientChipCallback(toHelper);

        ccHelper = new RecipientEditTextViewHelper(ccBccViewBinding.cc,  this, "cc");
        ccBccViewBinding.cc.setRecipientChipCallback(ccHelper);

        bccHelper = new RecipientEditTextViewHelper(ccBccViewBinding.bcc, this, "bcc");
        ccBccViewBinding.bcc.setRecipientChipCallback(bccHelper);

        if (mAccount != null){
            AccountPreferences accountPreferences = AccountPreferences.get(mContext, mAccount.getEmailAddress());
            boolean openEncrypt = accountPreferences.smimeOpen() & accountPreferences.smimeEncryptOpen();
            // Distrusted recipients take priority: the encrypt toggle is shown but disabled with
            // the warning icon, matching what verifyDone would show.
            if (mDisTrustRecipients.size() > 0    ) {
                mEncryptView.setEnabled(false);

                mEncryptImgView.setBackgroundResource(R.drawable.compose_encrypt_unlock_w);
                mEncryptImgView.setContentDescription(mContext.getString(R.string.compose_encrypt_unlock_w_description));


                mEncryptView.setVisibility(View.VISIBLE);
                mEncryptHolderView.setVisibility(View.INVISIBLE);
            } else if (openEncrypt) {
                updateEncryptIcon(mEncrypt);
                mEncryptView.setVisibility(View.VISIBLE);
                mEncryptHolderView.setVisibility(View.INVISIBLE);
            }
            if (accountPreferences.smimeOpen()) {
                updateSignIcon(mSign);
                mSignView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Needs the views from a constructor or onViewCreated and a view model, because updateInfo
     * reads both; it then creates the verifier and starts checking every recipient already in the
     * fields.
     */
    public void init(RecipientEditTextView toView, RecipientEditTextView ccView,
            RecipientEditTextView bccView, Account account) {
        toHelper = new RecipientEditTextViewHelper(toView, this, "to");
        toView.setRecipientChipCallback(toHelper);

        ccHelper = new RecipientEditTextViewHelper(ccView, this, "cc");
        ccView.setRecipientChipCallback(ccHelper);

        bccHelper = new RecipientEditTextViewHelper(bccView, this, "bcc");
        bccView.setRecipientChipCallback(bccHelper);

        mAccount = account;
        updateInfo();

        mVerifier = new RecipientVerifier(mContext, mAccount);
        mVerifier.addListener(this);
        verifyAllRecipients();
    }

    /**
     * Encryption is offered only when both smimeOpen and smimeEncryptOpen are true, signing only
     * when smimeOpen and smimeSignOpen are true; with smimeOpen false both toggles are hidden and
     * turned off.
     */
    private void updateInfo() {
        AccountPreferences accountPreferences = AccountPreferences.get(mContext, mAccount.getEmailAddress());
        boolean smimeOpen = accountPreferences.smimeOpen();
        boolean smimeEncryptOpen = accountPreferences.smimeEncryptOpen();
        boolean openEncrypt = smimeOpen & smimeEncryptOpen;
        if (accountPreferences.smimeOpen()) {
            supportEncrypt(openEncrypt);
            boolean support = accountPreferences.smimeSignOpen();
            supportSign(support);
        } else {
            supportEncrypt(false);
            supportSign(false);
        }
    }

    /**
     * The first call, when no account was set, creates the verifier and verifies all recipients;
     * later calls reset the existing verifier to the new account and throw away all cached trust
     * results and certificates.
     */
    public void changeAccount(Account account) {
        boolean isFirst = false;
        if (null == mAccount) {
            isFirst = true;
        }
        mAccount = account;

        // Captured before updateInfo overwrites mOpenEncrypt, so the early return below can tell
        // whether encryption was available under either account.
        final boolean lastOpenEncrypt = mOpenEncrypt;
        updateInfo();
        if (isFirst) {
            mVerifier = new RecipientVerifier(mContext, mAccount);
            mVerifier.addListener(this);
        } else {
            mVerifier.quit();
            mVerifier.changeAccount(mAccount);
            mVerifier.addListener(this);
        }
        // Results belong to the old account's certificates, so every cache and pending entry is
        // dropped before anything new is verified.
        mTrusts.clear();
        mDisTrusts.clear();
        mQueue.clear();
        mDisTrustRecipients.clear();
        mRecipientsCerts.clear();
        if (isFirst) {
            verifyAllRecipients();
        }
        final boolean openEncrypt = mOpenEncrypt;

        // When encryption was off before and is still off, recipients are left as they are; in
        // every other case a non-first change clears them and enables the encrypt toggle again.
        if (lastOpenEncrypt == openEncrypt && !openEncrypt) { // never open
            return;
        }

        if (!isFirst) {
            clearRecipient();
        }
        if (mEncryptView != null) {
            mEncryptView.setEnabled(true);
        }
    }

    private void verifyAllRecipients() {
        toHelper.verifyAllRecipient();
        ccHelper.verifyAllRecipient();
        bccHelper.verifyAllRecipient();
    }

    private void clearRecipient() {
        toHelper.clearRecipient();
        ccHelper.clearRecipient();
        bccHelper.clearRecipient();
    }

    /**
     * When enabled, the toggle's on/off state comes from the view model, so it survives the view
     * being rebuilt; when disabled, both the toggle and its placeholder are removed from layout.
     */
    private void supportEncrypt(boolean support) {
        mOpenEncrypt = support;
        if (support) {
            mEncrypt = mViewModel.isEncrypt();
            mEncryptView.setVisibility(View.VISIBLE);
            mEncryptHolderView.setVisibility(View.INVISIBLE);
            updateEncryptIcon(mEncrypt);
        } else {
            mEncrypt = false;
            mEncryptView.setVisibility(View.GONE);
            mEncryptHolderView.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as supportEncrypt: the sign state is restored from the view model or forced off
     * and hidden.
     */
    private void supportSign(boolean support) {
        if (support) {
            mSign = mViewModel.isSign();
            updateSignIcon(mSign);
            mSignView.setVisibility(View.VISIBLE);
        } else {
            mSign = false;
            mSignView.setVisibility(View.GONE);
        }
    }

    /**
     * With two recipients, one distrusted, this is false until closeEncrypt sets mShowed.
     */
    public boolean canSend() {
        return mShowed || mDisTrustRecipients.size() == 0;
    }

    /**
     * Saves one EasCertificate per collected recipient, keyed by the current account, so mAccount
     * must be set.
     */
    public void saveRecipientCerts() {
        for (String uid : mRecipientsCerts.keySet()) {
            String certificate = mRecipientsCerts.get(uid);
            EasCertificate cert = new EasCertificate();
            cert.mAccountKey = mAccount.accountKey();
            cert.mUid = uid;
            cert.mCertificate = certificate;
            cert.save(mContext);
        }
    }

    /**
     * Turns encryption off for the outgoing flag without touching the icon or view model, and lets
     * canSend pass despite distrusted recipients.
     */
    public void closeEncrypt() {
        mEncrypt = false;
        mShowed = true;
    }

    public boolean isSupportEncrypt() {
        return mOpenEncrypt;
    }

    /**
     * Answers only from the cache, so a recipient still in the queue or not yet checked reports
     * false.
     */
    public boolean isTrust(RecipientEntry entry) {
        String toValue = entry.destination;
        return mTrusts.contains(toValue);
    }

    private void updateSignIcon(boolean sign) {
        if (sign) {
            mDoSignIcon.setBackgroundResource(R.drawable.compose_smime_sign);
            mSignView.setContentDescription(mContext.getString(R.string.compose_smime_sign_description));
        } else {
            mDoSignIcon.setBackgroundResource(R.drawable.compose_smime_unsign);
            mSignView.setContentDescription(mContext.getString(R.string.compose_smime_unsign_description));
        }
    }

    private void updateEncryptIcon(boolean encrypt) {
        if (encrypt) {
            mEncryptImgView.setBackgroundResource(R.drawable.compose_encrypt_lock);
            mEncryptImgView.setContentDescription(mContext.getString(R.string.compose_encrypt_lock_description));
        } else {
            mEncryptImgView.setBackgroundResource(R.drawable.compose_encrypt_unlock);
            mEncryptImgView.setContentDescription(mContext.getString(R.string.compose_encrypt_unlock_description));
        }
    }

    /**
     * Each toggle flips its flag, refreshes the icon, stores the new value in the view model so
     * supportSign and supportEncrypt can restore it, and logs a click statistic.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.do_sign) {
            mSign = !mSign;
            updateSignIcon(mSign);
            mViewModel.setSign(mSign);
            KsoStatProxy.getInstance().onEventHappened(new PageCheckClickEvent("write", "sign", mSign));
        } else if (v.getId() == R.id.compose_smime_encrypt) {
            mEncrypt = !mEncrypt;
            updateEncryptIcon(mEncrypt);
            mViewModel.setEncrypt(mEncrypt);
            KsoStatProxy.getInstance().onEventHappened(new PageCheckClickEvent("write", "encrypt", mEncrypt));
        }
    }

    // Bit 2 marks encryption, bit 1 marks signing.
    public int getFlag() {
        // Encrypt and sign both on gives 2 | 1 = 3; sign only gives 1; both off gives 0.
        int flag = 0;
        if (mEncrypt) {
            flag |= 2;
        }
        if (mSign) {
            flag |= 1;
        }
        return flag;
    }

    /**
     * A destination already in the queue is ignored; a cached result is replayed through the
     * handler without calling the verifier; only an unknown destination is queued and verified.
     */
    public void verifiyRecipient(RecipientEntry entry, boolean delay) {
        String toValue = entry.destination;
        if (!mQueue.contains(toValue)) {
            if (mTrusts.contains(toValue)) {
                afterVerifyRecipient(toValue);
            } else if (mDisTrusts.contains(toValue)) {
                afterVerifyRecipient(toValue);
            } else {
                mQueue.add(toValue);
                mVerifier.verify(toValue);
            }
        }
    }

    /**
     * Removes the destination from the queue, the verifier, one entry of the blocking list and the
     * certificate map; if nothing else is pending, a verify-done message re-evaluates the toggles.
     */
    public void cancelRecipient(RecipientEntry entry) {
        String toValue = entry.destination;
        mQueue.remove(toValue);
        mVerifier.cancelVerify(toValue);
        mDisTrustRecipients.remove(toValue);
        mRecipientsCerts.remove(toValue);
        if (mQueue.size() == 0) {
            notifyVerityDone();
        }
    }

    /**
     * The verifier signals the start of a batch; sending and account switching are locked through
     * the handler.
     */
    @Override
    public void onPreVerify(ArrayList recipients) {
        notifyVerityStart();
    }

    /**
     * Runs on the main looper and is the only place that applies verification outcomes to the
     * views and helpers.
     */
    public class EncryptHandler extends Handler {
        public EncryptHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {
                case MESSAGE_REQUEST_EXECUTE:
                    afterVerified((String) inputMessage.obj);
                    break;
                case MESSAGE_REQUEST_VERIFY_START:
                    verifyStart();
                    break;
                case MESSAGE_REQUEST_VERIFY_DONE:
                    verifyDone();
                    break;
                default:
                    break;
            }
        }

        /**
         * Prevents sending or switching accounts while results are still pending.
         */
        private void verifyStart() {
            mSendView.setEnabled(false);
            mChangeAccountView.setEnabled(false);
        }

        /**
         * Also sent by onVerifyDone and cancelRecipient, so it can run while recipients are still
         * queued.
         */
        private void verifyDone() {

            if (mDisTrustRecipients.size() > 0) {

                mEncryptView.setEnabled(false);

                mEncryptImgView.setBackgroundResource(R.drawable.compose_encrypt_unlock_w);
                mEncryptImgView.setContentDescription(mContext.getString(R.string.compose_encrypt_unlock_w_description));

            } else {
                mEncryptView.setEnabled(true);
                updateEncryptIcon(mEncrypt);
            }
            mSendView.setEnabled(true);
            mChangeAccountView.setEnabled(true);
        }

        /**
         * Dequeues the destination and lets each of the three helpers update it, since the same
         * address may appear in to, cc or bcc; when the queue empties, verifyDone unlocks the
         * views.
         */
        private void afterVerified(String toValue) {
            mQueue.remove(toValue);
            toHelper.afterVerifyRecipient(toValue);
            ccHelper.afterVerifyRecipient(toValue);
            bccHelper.afterVerifyRecipient(toValue);
            // Cached replays of a distrusted destination also pass here, so each check adds it to
            // the blocking list again.
            if (mDisTrusts.contains(toValue)) {
                mDisTrustRecipients.add(toValue);
            }
            if (mQueue.size() == 0) {
                verifyDone();
            }
        }
    }

    /**
     * Delivered through the handler, so callers on any thread can report a result and the view
     * changes still run in order on the main thread.
     */
    public void afterVerifyRecipient(String value) {
        Message message = new Message();
        message.obj = value;
        message.what = MESSAGE_REQUEST_EXECUTE;
        mHandler.sendMessage(message);
    }

    /**
     * Records each result in the matching cache before posting it, so afterVerified can read
     * mDisTrusts when the message is handled.
     */
    @Override
    public void onPostVerify(ArrayList<RecipientVerifier.VerifyResult> results) {
        for (RecipientVerifier.VerifyResult result : results) {
            String toValue = result.getRecipient();
            if (result.isTrust()) {
                mTrusts.add(toValue);
            } else if (result.isDisTrust()) {
                mDisTrusts.add(toValue);
            } else if (result.isInvalid()) {
                // Invalid results go straight into the blocking list and are not cached, so the
                // verifier checks them again on the next call.
                mDisTrustRecipients.add(toValue);
            }
            // A certificate is kept for any result that returned one, whatever its trust outcome.
            if (result.getRecipientCert() != null) {
                mRecipientsCerts.put(toValue, result.getRecipientCert());
            }
            afterVerifyRecipient(toValue);
        }
    }

    @Override
    public void onVerifyDone() {
        notifyVerityDone();
    }

    private void notifyVerityDone() {
        Message message = new Message();
        message.what = MESSAGE_REQUEST_VERIFY_DONE;
        mHandler.sendMessage(message);
    }

    private void notifyVerityStart() {
        Message message = new Message();
        message.what = MESSAGE_REQUEST_VERIFY_START;
        mHandler.sendMessage(message);
    }

    /**
     * A null account is ignored, leaving the current account and caches unchanged.
     */
    public void onAccountChange(Account account) {
        if (account != null) {
            changeAccount(account);
        }
    }
}
