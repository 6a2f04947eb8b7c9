/*
 * Applies S/MIME signing and encryption to the message compose screen when S/MIME is enabled, and
 * handles the draft web view and read flag when HwUtility.isEnableSyncDraft is on. init stores the
 * To, Cc and Bcc chip rows, setSmimeFragmentIfNeccessary attaches the sign/encrypt fragment, and
 * setGalCallback installs one callback per row. Each callback checks recipients for certificates
 * through the SmimeController and, when mIsEasAccount is true, also through CertStatAsync, whose
 * results come back through onLoaded. Addresses found to have certificates collect in mCertTable
 * by account id. doUpdateEncUi uses that table to recolor chips and set the per-row flags that
 * showSmimeWarningDialog reads before sending; the dialog's choices can turn encryption off, send
 * anyway, or make setAddresses keep only recipients with certificates.
 */
package com.huawei.email.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.baseutils.LogUtils;
import com.android.email.security.SmimeController;
import com.android.email.security.SmimeControllerFactory;
import com.android.email.activity.MessageCompose;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.security.SmimeUtilities;
import com.huawei.email.utils.ComposeUtil;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.mail.chips.CertStatAsync;
import com.huawei.mail.chips.ChipsContainer;
import com.huawei.mail.chips.ChipsEditText;
import com.huawei.mail.chips.ChipsTextSpan;
import com.huawei.mail.chips.EmailChipsContainer;
import com.huawei.mail.compose.EditableWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds state for one compose screen; only SINGLE_TASK_EXECUTOR is static and shared between
 * instances.
 */
public class HwMessageComposeExImpl extends HwMessageComposeEx {
    private static final String TAG = "HwMessageComposeExImpl";

    private Context mContext;
    private EmailChipsContainer mToRow;
    private EmailChipsContainer mCcRow;
    private EmailChipsContainer mBccRow;
    /**
     * Row identifiers, stored in each MessageGalCallback and passed to CertStatAsync; onLoaded
     * receives them back as its type argument.
     */
    private final int TYPE_TOROW = 1;
    private final int TYPE_CCROW = 2;
    private final int TYPE_BCCROW = 3;
    private MessageComposeSmimeFragment mSmimeFragment;
    private Account mAccount;
    /**
     * True while no chip in the row lacks a certificate as of the last doUpdateEncUi for that row.
     * Starting at true means a row that was never checked does not trigger the send warning.
     */
    private boolean mToCert = true;
    private boolean mCcCert = true;
    private boolean mBccCert = true;
    private SmimeController mSmimeController;
    private boolean mIsEasAccount;
    /**
     * Read once when the object is built; when it is false, most S/MIME methods return without
     * doing anything.
     */
    private boolean mSmimeEnabled = SmimeUtilities.isSmimeEnabled();
    /**
     * Set by the dialog's remove-recipients choice or by setIsNeedRemoveReciver. While true,
     * setAddresses drops every recipient whose address is not in the current account's certificate
     * list.
     */
    private boolean mIsNeedRemoveReciver = false;
    /**
     * Snapshot of the loaded message's signed and encrypted state taken in setSecurityState, which
     * isSignOrEncryIconChanged compares against the fragment's current toggles.
     */
    private boolean mCurrentSign;
    private boolean mCurrentEncrypt;
    /**
     * Static, created on the first init while S/MIME is enabled, then shared. Cert lookups submitted to one
     * executor run one at a time in order.
     */
    private static ExecutorService SINGLE_TASK_EXECUTOR;
    /**
     * Maps account id to the addresses known to have a certificate. Entries are only appended
     * here, never removed, and an address can appear twice. That does no harm, because the lists
     * are only searched by equality.
     */
    private HashMap<Long, ArrayList<String>> mCertTable = new HashMap<>();
    private EditableWebView mMessageHtmlContentView;
    private boolean mIsHtmlContent = false;

    @Override
    public void init(Context context, EmailChipsContainer toRow,
                     EmailChipsContainer ccRow,
                     EmailChipsContainer bccRow) {
        mContext = context;
        mToRow = toRow;
        mCcRow = ccRow;
        mBccRow = bccRow;

        // The shared executor is created once, on the first init with S/MIME enabled.
        // mSmimeController is set only on this path, and setGalCallback installs the callbacks
        // that use it only under the same flag.
        if (mSmimeEnabled) {
            if (SINGLE_TASK_EXECUTOR == null) {
                SINGLE_TASK_EXECUTOR = Executors.newSingleThreadExecutor();
            }
            mSmimeController = SmimeControllerFactory.getInstance();
        }
    }

    @Override
    public void setAccount(Account account) {
        mAccount = account;

        // The fragment may not exist yet. In that case setSmimeFragmentIfNeccessary passes the
        // account to it when it creates it.
        if (mAccount != null && mSmimeFragment != null) {
            mSmimeFragment.setAccount(account);
        }
    }

    @Override
    public void setSmimeFragmentIfNeccessary(MessageCompose messageCompose,
                                             Account account) {
        if (!mSmimeEnabled) {
            return;
        }

        FragmentManager fragmentManager = messageCompose.getFragmentManager();
        // Looks the fragment up by tag so a fragment the FragmentManager kept is reused; a new one
        // is created only if none is found.
        mSmimeFragment = (MessageComposeSmimeFragment)
                fragmentManager.findFragmentByTag("MessageComposeSmimeFragment");
        if (mSmimeFragment == null) {
            mSmimeFragment = MessageComposeSmimeFragment.init(messageCompose.getFragmentManager(),
                    account);
        }
        // Registers this instance on the fragment every time, including when the fragment was
        // reused.
        mSmimeFragment.setCallback(this);

        Context context = messageCompose.getApplicationContext();
        String protocol = account.getProtocol(context);
        // This flag decides whether the row callbacks also start CertStatAsync lookups on the
        // shared executor.
        mIsEasAccount = HwUtils.isEasAccount(protocol);

        // If encryption is already on, for example on a reused fragment, every existing chip is
        // checked again so the table, chip states and row flags are rebuilt.
        if (mSmimeFragment.isEncEnabled()) {
            checkAllCert();
        }

        LogUtils.i(TAG, "setSmimeFragmentIfNeccessary mUseExchange: " + mIsEasAccount);
    }

    private void checkAllCert() {
        checkCert(mToRow);
        checkCert(mCcRow);
        checkCert(mBccRow);
    }

    /**
     * Passes each chip's source address to the row's updateOnEntry. Nothing happens for a row
     * whose callback has not been set yet through setGalCallback.
     */
    private void checkCert(EmailChipsContainer row) {
        if (row == null) {
            LogUtils.e(TAG, "row null");
            return;
        }

        Editable text = row.getChipsEditText().getText();
        ChipsTextSpan[] spans = text.getSpans(0, text.length(), ChipsTextSpan.class);
        for (int i = 0; i < spans.length; i++) {
            ChipsContainer.GalCallback callBack = row.getGalCallBack();
            if (callBack != null) {
                callBack.updateOnEntry(spans[i].getSource());
            }
        }
    }

    @Override
    public void encUpdateUI() {
        if (mSmimeEnabled) {
            LogUtils.i(TAG, "encUpdateUI");

            // Recomputes the certificate flags and colors of all three rows, then redraws each
            // row's chips.
            doUpdateEncUi(TYPE_TOROW);
            doUpdateEncUi(TYPE_BCCROW);
            doUpdateEncUi(TYPE_CCROW);

            doUpdateChipSpan(mToRow);
            doUpdateChipSpan(mCcRow);
            doUpdateChipSpan(mBccRow);
        }
    }

    private void doUpdateChipSpan(EmailChipsContainer row) {
        if (row == null) {
            LogUtils.w(TAG, "doUpdateChipSpan fail for row null");
            return;
        }
        ChipsEditText chipsEditText = row.getChipsEditText();
        if (chipsEditText != null) {
            Editable text = chipsEditText.getText();
            if (text != null && text.length() > 0) {
                ChipsTextSpan[] spans = text.getSpans(0, text.length(), ChipsTextSpan.class);
                if (spans != null && spans.length > 0) {
                    // Setting the same text back makes the edit text lay out its chips again after
                    // setHasCert changed them. Composing text is cleared first.
                    int length = text.length();
                    chipsEditText.clearComposingText();
                    chipsEditText.setText(text.subSequence(0, length));
                    // setText moves the cursor, so the cursor goes back to the end, but only while
                    // the row has focus.
                    if (chipsEditText.isFocused()) {
                        chipsEditText.setSelection(length);
                    }
                }
            }
        }
    }

    @Override
    public boolean showSmimeWarningDialog(MessageCompose activity) {
        // Warns only when encryption is on and at least one row has a chip without a certificate.
        // mSmimeFragment must be non-null whenever S/MIME is enabled here.
        if (mSmimeEnabled && mSmimeFragment.isEncEnabled() && (!mToCert || !mCcCert ||
                !mBccCert)) {
            int size = mToRow.getAllAddresses().size() + mCcRow.getAllAddresses().size() +
                    mBccRow.getAllAddresses().size();
            // A single recipient in total (for example To 1, Cc 0, Bcc 0) gets the simple confirm
            // dialog; two or more get the three-choice dialog.
            if (size == 1) {
                showEncryptFailedTipsDialog(activity);
            } else {
                showSmimeTipsDialog(activity);
            }
            // Returning true tells the caller that sending is now up to the dialog's buttons.
            return true;
        }
        return false;
    }

    private void showEncryptFailedTipsDialog(final MessageCompose activity) {
        LogUtils.i(TAG, "showEncryptFailedTipsDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.hw_message_compose_ex_impl_02d7)
                .setMessage(R.string.hw_message_compose_ex_impl_02e1);

        builder.setPositiveButton(android.R.string.ok,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK turns encryption off in the fragment before sending, so the message
                        // goes out unencrypted. Cancel only closes the dialog.
                        dialog.dismiss();
                        LogUtils.d(TAG, "unencrypt send");
                        mSmimeFragment.disableEnc();
                        smimeSendMessage(activity);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    private void showSmimeTipsDialog(final MessageCompose activity) {
        LogUtils.i(TAG, "showSmimeTipsDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.hw_message_compose_ex_impl_02d7)
                .setMessage(R.string.hw_message_compose_ex_impl_02c5);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.hw_message_compose_ex_impl_00c0, null);
        builder.setView(view);
        final AlertDialog dialog = builder.show();

        // First choice: turns encryption off and sends.
        view.findViewById(R.id.hw_message_compose_ex_impl_0241).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                        dialog.dismiss();
                        LogUtils.d(TAG, "unencrypt send");
                        mSmimeFragment.disableEnc();
                        smimeSendMessage(activity);
                    }
                });

        // Second choice: sends encrypted only if at least one recipient in any row is in the
        // certificate list; otherwise it shows a toast and does not send.
        view.findViewById(R.id.hw_message_compose_ex_impl_0242).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                        dialog.dismiss();
                        LogUtils.d(TAG, "encrypt send");
                        ArrayList<String> certList =
                                mCertTable.get(mAccount.getId());
                        if (certList == null) {
                            Toast.makeText(activity, R.string.hw_message_compose_ex_impl_02d9,
                                    Toast.LENGTH_SHORT).show();
                            LogUtils.w(TAG, "Can't send by encryption.");
                        } else {
                            boolean canSmimeSend = canEncSend(certList);
                            if (canSmimeSend) {
                                smimeSendMessage(activity);
                            } else {
                                Toast.makeText(activity, R.string.hw_message_compose_ex_impl_02d9,
                                        Toast.LENGTH_SHORT).show();
                                LogUtils.w(TAG, "Can't send by encryption.");
                            }
                        }
                    }
                });

        // Third choice: if some recipient has a certificate, sets mIsNeedRemoveReciver and sends,
        // so setAddresses later drops the others. If none has one, it calls clearAddressSmime on
        // every row and does not send.
        view.findViewById(R.id.hw_message_compose_ex_impl_0243).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        dialog.dismiss();
                        LogUtils.i(TAG, "del account no cert and then send");
                        ArrayList<String> certList =
                                mCertTable.get(mAccount.getId());
                        if (certList == null) {
                            mToRow.clearAddressSmime();
                            mCcRow.clearAddressSmime();
                            mBccRow.clearAddressSmime();
                        } else {
                            boolean canSmimeSend = canEncSend(certList);
                            LogUtils.i(TAG, "showSmimeTipsDialog canSend: " + canSmimeSend);
                            if (canSmimeSend) {
                                mIsNeedRemoveReciver = true;
                                smimeSendMessage(activity);
                            } else {
                                mToRow.clearAddressSmime();
                                mCcRow.clearAddressSmime();
                                mBccRow.clearAddressSmime();
                            }
                        }
                    }
                });
    }

    /**
     * True if any row, checked in the order To, Cc, Bcc, has at least one address in certList;
     * checking stops at the first row that matches.
     */
    private boolean canEncSend(ArrayList<String> certList) {
        boolean canSmimeSend = canEncSend(mToRow,
                certList);
        if (!canSmimeSend) {
            canSmimeSend = canEncSend(mCcRow, certList);
        }
        if (!canSmimeSend) {
            canSmimeSend = canEncSend(mBccRow,
                    certList);
        }
        return canSmimeSend;
    }

    /**
     * Scans the row's addresses in order and stops at the first one found in certList. For
     * example, a row [a, b] with certList [b] returns true.
     */
    private boolean canEncSend(EmailChipsContainer row, ArrayList<String> certList) {
        boolean isCanSmimeSend = false;
        ArrayList<Address> addList = row.getAddresses();

        int size = addList.size();
        for (int i = 0; i < size; i++) {
            String addName = addList.get(i).getAddress();
            if (certList.contains(addName)) {
                isCanSmimeSend = true;
                break;
            }
        }
        return isCanSmimeSend;
    }

    private void smimeSendMessage(MessageCompose activity) {
        activity.smimeSendMessage();
    }

    @Override
    public void onLoaded(boolean hascert, String addr, long id, int type) {
        if (!mSmimeEnabled) {
            return;
        }

        if (hascert) {
            ArrayList<String> list = mCertTable.get(id);
            if (list == null) {
                list = new ArrayList<>();
                mCertTable.put(id, list);
            }
            list.add(addr);

            if (mAccount != null && id == mAccount.getId()) {
                doUpdateUiByAddr(addr, type);
            }
        }
    }

    /**
     * Maps the type to its row and refreshes that row's certificate state only if addr is still
     * one of the row's chips.
     */
    private void doUpdateUiByAddr(String addr, int type) {
        LogUtils.d(TAG, "doUpdateUiByAddr doUpdateUiByAddr type: " + type);
        EmailChipsContainer row = null;
        switch (type) {
            case TYPE_TOROW:
                row = mToRow;
                break;
            case TYPE_CCROW:
                row = mCcRow;
                break;
            case TYPE_BCCROW:
                row = mBccRow;
                break;
            default:
                break;
        }

        if (row == null) {
            LogUtils.e(TAG, "doUpdateUiByAddr shouldn't reach hear");
            return;
        }

        Editable text = row.getChipsEditText().getText();
        ChipsTextSpan[] spans = text.getSpans(0, text.length(), ChipsTextSpan.class);

        int i = 0;
        for (; i < spans.length; i++) {
            String source = spans[i].getSource();
            if (!TextUtils.isEmpty(source) && source.equals(addr)) {
                break;
            }
        }

        // The loop ran to the end without a match, so the chip for addr is not in the row.
        if (i >= spans.length) {
            LogUtils.e(TAG, "doUpdateUiByAddr chip textspan not ready: " + spans.length);
            return;
        }

        doUpdateEncUi(type);
    }

    /**
     * Sets the row's flag back to true, then sets it to false if any chip's source is missing from
     * the account's certificate list. Marks each chip with setHasCert and sets the row color.
     */
    private void doUpdateEncUi(int type) {
        LogUtils.d(TAG, "doUpdateEncryptUi");
        if (null == mAccount) {
            LogUtils.e(TAG, "doUpdateEncUi mAccount null, do nothing.");
            return;
        }

        EmailChipsContainer row = null;
        switch (type) {
            case TYPE_TOROW:
                row = mToRow;
                mToCert = true;
                break;
            case TYPE_CCROW:
                row = mCcRow;
                mCcCert = true;
                break;
            case TYPE_BCCROW:
                row = mBccRow;
                mBccCert = true;
                break;
            default:
                break;
        }

        // An empty row returns early, so its flag stays true.
        if (row == null || row.getAllAddresses().size() == 0) {
            LogUtils.e(TAG, "doUpdateEncUi shouldn't reach hear");
            return;
        }


        ArrayList<String> certTableList =
                mCertTable.get(mAccount.getId());
        // Creates an empty list for the account so the scan below always has a list to search.
        if (certTableList == null) {
            certTableList = new ArrayList<>();
            mCertTable.put(mAccount.getId(), certTableList);
        }

        Editable text = row.getChipsEditText().getText();
        ChipsTextSpan[] spans = text.getSpans(0, text.length(), ChipsTextSpan.class);

        // i counts the chips; zero chips means the row color argument below is true.
        int i = 0;
        boolean rowRed = true;
        for (ChipsTextSpan span : spans) {
            i++;
            boolean chipRed = false;
            int certSize = certTableList.size();
            for (int k = 0; k < certSize; k++) {
                String addn = certTableList.get(k);
                if (!TextUtils.isEmpty(addn) && addn.equals(span.getSource())) {
                    chipRed = true;
                    break;
                }
            }
            LogUtils.i(TAG, "ChipsTextSpan setHasCert chipRed: " + chipRed);
            // With encryption off, every chip is marked as having a certificate whatever the table
            // says.
            span.setHasCert(chipRed || !mSmimeFragment.isEncEnabled());
            if (!chipRed) {
                switch (type) {
                    case TYPE_TOROW:
                        mToCert = false;
                        break;
                    case TYPE_CCROW:
                        mCcCert = false;
                        break;
                    case TYPE_BCCROW:
                        mBccCert = false;
                        break;
                    default:
                        break;
                }
                rowRed = false;
            }
        }

        // Passes true when there are no chips, encryption is off, or every chip has a certificate.
        // For example, with encryption on and chips a (certificate) and b (none), rowRed becomes
        // false, so false is passed.
        row.setChipColor(i == 0 || !mSmimeFragment.isEncEnabled() || rowRed);
    }

    @Override
    public void setGalCallback() {
        if (mSmimeEnabled) {
            // Each row gets its own callback that carries the row's type into lookups and UI
            // updates.
            mToRow.setGalCallBack(new MessageGalCallback(TYPE_TOROW));
            mCcRow.setGalCallBack(new MessageGalCallback(TYPE_CCROW));
            mBccRow.setGalCallBack(new MessageGalCallback(TYPE_BCCROW));
        }
    }

    private class MessageGalCallback implements ChipsContainer.GalCallback {
        private int mType = -1;

        public MessageGalCallback(int type) {
            mType = type;
        }

        @Override
        public void commitOneEntry(String source) {
            LogUtils.i(TAG, "commitOneEntry");

            boolean result = mSmimeController.checkIfHasCertificates(mContext, source,
                    mAccount.getId(), mAccount);
            if (result) {
                ArrayList<String> list = mCertTable.get(mAccount.getId());
                if (list == null) {
                    list = new ArrayList<>();
                    mCertTable.put(mAccount.getId(), list);
                }
                list.add(source);
            }

            if (mIsEasAccount) {
                LogUtils.i(TAG, "try gal");
                CertStatAsync certStatAsync =
                        new CertStatAsync(mContext, source, mType);
                certStatAsync.setCallback(HwMessageComposeExImpl.this);
                certStatAsync.executeOnExecutor(SINGLE_TASK_EXECUTOR, mAccount.getId());
            }

            LogUtils.i(TAG, "commitOneEntry checkIfHasCertificates result: "
                    + result + ", type: " + mType);
        }

        @Override
        public void updateOnEntry(String source) {
            boolean result = mSmimeController.checkIfHasCertificates(mContext, source,
                    mAccount.getId(), mAccount);
            if (result) {
                ArrayList<String> list = mCertTable.get(mAccount.getId());
                if (list == null) {
                    list = new ArrayList<>();
                    mCertTable.put(mAccount.getId(), list);
                }
                list.add(source);
            } else if (!result && mIsEasAccount) {
                CertStatAsync certStatAsync = new CertStatAsync(mContext, source, mType);
                certStatAsync.setCallback(HwMessageComposeExImpl.this);
                certStatAsync.executeOnExecutor(SINGLE_TASK_EXECUTOR, mAccount.getId());
            }

            doUpdateUiByAddr(source, mType);

            LogUtils.i(TAG, "updateOnEntry checkIfHasCertificates result, " + result
                    + ", type: " + mType);
        }

        @Override
        public void updateEncUi() {
            doUpdateEncUi(mType);
        }
    }

    @Override
    public void setSecurityState(Message message) {
        // Passes the loaded message to the fragment and records its signed and encrypted flags as
        // the baseline for isSignOrEncryIconChanged.
        if (mSmimeEnabled && mSmimeFragment != null) {
            mSmimeFragment.setMessage(message);
            mSmimeFragment.updateIcon();
            mCurrentSign = message.isSigned();
            mCurrentEncrypt = message.isEncrypted();
        }
    }

    @Override
    public void setMessageContent(Context context, Message message) {
        if (!mSmimeEnabled) {
            return;
        }
        // Fills mHtml only when it is empty. An encrypted message whose mSecurity has the 0x20 bit
        // clear gets a placeholder resource string; any other message gets an empty string.
        if (TextUtils.isEmpty(message.mHtml)) {
            if (message.isEncrypted() && (message.mSecurity & 0x20) == 0x00) {
                message.mHtml = context.getResources().getString(
                        R.string.hw_message_compose_ex_impl_02d4);
            } else {
                message.mHtml = "";
            }
        }
    }

    @Override
    public void setAddresses(Message message) {
        // When removal was requested, all three headers are cleared first. If the account has no
        // certificate list, they stay null. For example, with To [a, b] and certList [a], mTo is
        // built from [a] alone.
        if (mSmimeEnabled && mIsNeedRemoveReciver && mCertTable != null) {
            message.mTo = null;
            message.mCc = null;
            message.mBcc = null;
            ArrayList<String> certList =
                    mCertTable.get(mAccount.getId());
            if (certList != null) {
                message.mTo = Address.toHeader(getAddresses(certList, mToRow).toArray(new Address[0]));
                message.mCc = Address.toHeader(getAddresses(certList, mCcRow).toArray(new Address[0]));
                message.mBcc = Address.toHeader(getAddresses(certList, mBccRow).toArray(new Address[0]));
            }
        }
    }

    /**
     * Keeps the row's Address objects whose address string is in certList, in the order the row
     * lists them.
     */
    private ArrayList<Address> getAddresses(ArrayList<String> certList,
                                            EmailChipsContainer row) {
        ArrayList<Address> addresses = new ArrayList<>();
        ArrayList<Address> myList = row.getAddresses();
        String addName;
        int addressSize = myList.size();
        for (int i = 0; i < addressSize; i++) {
            addName = myList.get(i).getAddress();
            if (certList.contains(addName)) {
                addresses.add(myList.get(i));
            }
        }

        return addresses;
    }

    @Override
    public void setMessageSecurity(Message message) {
        if (!mSmimeEnabled) {
            return;
        }

        // mSecurity is reset to 0 before the sign and encrypt flags are applied, so no earlier
        // bits remain when the fragment has both turned off.
        message.mThreadTopic = message.mSubject;
        message.mSecurity = 0;
        if (mSmimeFragment != null) {
            if (mSmimeFragment.isSignEnabled()) {
                message.setSecuritySigned();
            }

            if (mSmimeFragment.isEncEnabled()) {
                message.setSecurityEncrypted();
            }
        }
    }

    @Override
    public void setIsNeedRemoveReciver(boolean remove) {
        if (mSmimeEnabled) {
            mIsNeedRemoveReciver = remove;
        }
    }

    @Override
    public boolean isDirty(Message message) {
        boolean result = false;
        if (mSmimeEnabled) {
            if (mSmimeFragment != null
                    && (mSmimeFragment.isSignEnabled() || mSmimeFragment.isEncEnabled())) {
                result = true;
            }

            if (message != null && message.isSecured()) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void rmInlineAttachment(Message message,
                                   ArrayList<Attachment> inlineAttachments,
                                   ArrayList<Attachment> attachments) {
        // Removes each inline attachment from the attachment list by List.remove(Object), which
        // drops the first element equal to it. This runs only for a dirty message.
        if (mSmimeEnabled && isDirty(message)
                && inlineAttachments.size() > 0) {
            int size = inlineAttachments.size();
            for (int i = 0; i < size; i++) {
                attachments.remove(inlineAttachments.get(i));
            }
        }
    }

    /**
     * Set web-view for message content.
     *
     * @param webview WebView which used to display message content.
     */
    @Override
    public void initHtmlContentView(EditableWebView webview) {
        // The web view is kept only when draft sync is enabled; otherwise the reference stays null
        // and destroyWebView does nothing.
        if (!HwUtility.isEnableSyncDraft()) {
            return;
        }
        mMessageHtmlContentView = webview;
    }

    /**
     * Destroy web-view.
     */
    @Override
    public void destroyWebView() {
        if (!HwUtility.isEnableSyncDraft()) {
            return;
        }
        // The reference is cleared after destroy, so a second call does nothing.
        if (null != mMessageHtmlContentView) {
            mMessageHtmlContentView.destroy();
            mMessageHtmlContentView = null;
        }
    }

    @Override
    public boolean isSignOrEncryIconChanged() {
        if (!mSmimeEnabled) {
            return false;
        }
        // True when either the sign toggle or the encrypt toggle differs from the snapshot taken
        // in setSecurityState.
        return mCurrentSign != mSmimeFragment.isSignEnabled() ||
                mCurrentEncrypt != mSmimeFragment.isEncEnabled();
    }

    @Override
    public void markDraftRead(Activity activity, Message message) {
        if (!HwUtility.isEnableSyncDraft()) {
            return;
        }
        if (activity == null || message == null) {
            return;
        }

        // Only an unread draft opened with the EDIT_DRAFT action is marked read, and the change is
        // saved through ComposeUtil.callUpdateDraft.
        if ("com.android.email.intent.action.EDIT_DRAFT".equals(activity.getIntent().getAction())
                && !message.mFlagRead) {
            message.mFlagRead = true;
            ComposeUtil.callUpdateDraft(activity, message);
        }
    }
}
