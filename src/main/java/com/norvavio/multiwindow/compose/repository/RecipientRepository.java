/*
 * Derives the compose screen's recipient fields from MessageRepository's Message LiveData,
 * choosing the rule by that repository's action. Action 2, set by forward, gives empty recipients;
 * actions 0 and 1 compute them from the referenced message; any other action copies the message's
 * own To, Cc and Bcc. Address strings are MIME-decoded and turned into deduplicated EmailSmallBean
 * lists. A separate MediatorLiveData follows the account and emits which self addresses to add to
 * or remove from Bcc when the bcc-to-myself preference is on. changeRecipients pushes an edited
 * ComposeRecipient back into the same LiveData.
 */
package com.norvavio.multiwindow.compose.repository;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.velberia.email.provider.EmailSmallBean;
import com.velberia.emailcommon.utility.MimeUtil;
import com.velberia.mail.preferences.MailPrefs;
import com.android.email.providers.Account;
import com.velberia.mail.providers.Address;
import com.android.email.providers.Message;
import com.velberia.mail.utils.ComposeMailUtils;
import com.velberia.mail.utils.ContactHelper;
import com.norvavio.multiwindow.compose.bean.BccSelfRecipient;
import com.norvavio.multiwindow.compose.recipient.ComposeRecipient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class RecipientRepository {
    private MediatorLiveData<BccSelfRecipient> bccSelfLiveData;
    private MessageRepository messageRepository;
    private AccountRepository accountRepository;
    /**
     * Built by getRecipient; changeRecipients writes into it, so getRecipient must be called
     * first.
     */
    private LiveData<ComposeRecipient> liveData;
    private MailPrefs prefs;
    private Context context;

    public RecipientRepository(Context context,AccountRepository accountRepository, MessageRepository messageRepository) {
        this.prefs = MailPrefs.get(context);
        this.accountRepository = accountRepository;
        this.messageRepository = messageRepository;
        this.context = context;
    }

    public LiveData<ComposeRecipient> getRecipient() {
        if (liveData == null) {
            // Action is read when each Message arrives, not when the mapping is built, so it
            // reflects the latest mode setter.
            liveData = Transformations.switchMap(messageRepository.getMessageLiveData(), message -> {
                int action = messageRepository.getAction();
                ComposeRecipient composeRecipient;
                if (action == 2) {
                    composeRecipient = new ComposeRecipient();
                    MutableLiveData<ComposeRecipient> mlData = new MutableLiveData<>();
                    mlData.setValue(composeRecipient);
                    return mlData;
                } else if (action == 0 || action == 1) {
                    composeRecipient = createFromRef(message, action);
                } else {
                    // Any action other than 0, 1 or 2 keeps the message's own address lists.
                    List<String> to = Arrays.asList(message.getToAddresses());
                    List<String> cc = Arrays.asList(message.getCcAddresses());
                    List<String> bcc = Arrays.asList(message.getBccAddresses());
                    composeRecipient = new ComposeRecipient();
                    composeRecipient.setTo(loadRecipients(to));
                    composeRecipient.setCc(loadRecipients(cc));
                    composeRecipient.setBcc(loadRecipients(bcc));
                }
                MutableLiveData<ComposeRecipient> mlData = new MutableLiveData<>();
                mlData.setValue(composeRecipient);
                return mlData;
            });
        }
        return liveData;
    }

    /**
     * Picks the reply target: the first Reply-To address, or the first From address when Reply-To
     * is empty or absent; both may end up null.
     */
    private ComposeRecipient createFromRef(Message refMessage, int action) {
        String[] refTo = refMessage.getToAddresses();
        String[] refReplyTo = refMessage.getReplyToAddresses();
        String replyTo = refReplyTo.length > 0 ? refReplyTo[0] : null;
        String[] refFrom = refMessage.getFromAddresses();
        String from = refFrom.length > 0 ? refFrom[0] : null;
        if (TextUtils.isEmpty(replyTo)) {
            replyTo = from;
        }
        ComposeRecipient composeRecipient = new ComposeRecipient();
        // Reads the current account value synchronously; it may be null if the account LiveData
        // has not emitted yet.
        Account account = accountRepository.getAccount().getValue();
        if (action == 0) {
            List<String> to = ComposeMailUtils.initToRecipients(account, from, replyTo, refTo);
            composeRecipient.setTo(loadRecipients(to));
        } else if (action == 1) {
            // Reply-all: To holds the reply target plus the original To list, passed through
            // removeSelf for this account; Cc is built from the original Cc and then filtered
            // against To.
            List<String> refCC = new ArrayList<>();
            List<String> arrayTo = ComposeMailUtils.initToRecipients(account, from, replyTo, refTo);
            ComposeMailUtils.addRecipients(account, arrayTo, refTo);
            ComposeMailUtils.removeSelf(context, account, arrayTo, refMessage.mailbox);
            composeRecipient.setTo(loadRecipients(arrayTo));
            ComposeMailUtils.addRecipients(account, refCC, refMessage.getCcAddresses());
            if (!refCC.isEmpty()) {
                addCcAddresses(refCC, arrayTo, composeRecipient);
            }
        }
        return composeRecipient;
    }

    // 设置 cc
    private void addCcAddresses(List<String> refCC, List<String> toArray, ComposeRecipient composeRecipient) {
        // Runs only when toArray is non-null; a Cc entry is kept once for each of its tokens whose
        // address is not in To, e.g. with To {a@x}, Cc "a@x" is dropped and "b@x" is kept.
        // Repeated entries are collapsed later by loadRecipients.
        if (toArray != null) {
            HashSet<String> dedupedAddresses = convertToHashSet(ComposeMailUtils.tokenizeAddressList(toArray));
            ArrayList<String> trimmedAddresses = new ArrayList<String>();
            for (String ccAddress : refCC) {
                Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(ccAddress);
                for (int i = 0; i < tokens.length; i++) {
                    if (!dedupedAddresses.contains(tokens[i].getAddress())) {
                        trimmedAddresses.add(ccAddress);
                    }
                }
            }
            refCC = trimmedAddresses;
        }
        composeRecipient.setCc(loadRecipients(refCC));
    }

    /**
     * Flattens the token arrays into a set of bare addresses, dropping display names.
     */
    public HashSet<String> convertToHashSet(List<Rfc822Token[]> recipientAddressTokens) {
        HashSet<String> addresses = new HashSet<String>();
        for (Rfc822Token[] recipientAddressToken : recipientAddressTokens) {
            for (int i = 0; i < recipientAddressToken.length; i++) {
                addresses.add(recipientAddressToken[i].getAddress());
            }
        }
        return addresses;
    }

    /**
     * Built once; the observer's previousValue remembers the last account so it can tell a first
     * arrival from a switch.
     */
    public LiveData<BccSelfRecipient> getSelfRecipient() {
        if (bccSelfLiveData == null) {
            bccSelfLiveData = new MediatorLiveData<>();
            bccSelfLiveData.addSource(accountRepository.getAccount(), new Observer<Account>() {
                Account previousValue = null;

                @Override
                public void onChanged(Account account) {
                    // For the first non-null account, an add list is emitted only when that
                    // account has bcc-to-myself enabled; otherwise nothing is emitted.
                    if (previousValue == null && account != null) {
                        //账号初次进来 需要设置bcc 到自己
                        if (prefs.getBccToMyself(account.getEmailAddress())) {
                            BccSelfRecipient add = new BccSelfRecipient();
                            add.getAdd().addAll(loadRecipients(account));
                            bccSelfLiveData.setValue(add);
                        }
                    } else if (previousValue != null && !previousValue.equals(account)) {
                        //如果账号切换 前一个账号需要删除，后一个账号添加
                        BccSelfRecipient recipient = new BccSelfRecipient();
                        if (prefs.getBccToMyself(previousValue.getEmailAddress())) {
                            recipient.getRemove().addAll(loadRecipients(previousValue));
                        }
                        if (prefs.getBccToMyself(account.getEmailAddress())) {
                            recipient.getAdd().addAll(loadRecipients(account));
                        }
                        bccSelfLiveData.setValue(recipient);
                    }
                    // Updated on every change, including null, so an account that follows a null
                    // counts as a first arrival again.
                    previousValue = account;
                }
            });
        }
        return bccSelfLiveData;
    }

    /**
     * Packs the sender name and address into one header string, decodes it and parses it into
     * beans; returns null for a null account.
     */
    private ArrayList<EmailSmallBean> loadRecipients(Account account) {
        if (account == null) {
            return null;
        } else {
            Address address = new Address(account.getSenderName(), account.getEmailAddress());
            String header = address.pack();
            String decode = MimeUtil.MimeDecode(header);
            return ContactHelper.getEmailSmallBean(decode);
        }
    }

    /**
     * Each entry is decoded and parsed, and beans already present by equals are skipped, so order
     * follows first appearance; null input gives an empty list.
     */
    private ArrayList<EmailSmallBean> loadRecipients(List<String> mailStr) {
        ArrayList<EmailSmallBean> small = new ArrayList<>();
        if (mailStr == null) {
            return small;
        } else {
            for (String str : mailStr) {
                String decode = MimeUtil.MimeDecode(str);
                ArrayList<EmailSmallBean> tmpList = ContactHelper.getEmailSmallBean(decode);
                for (EmailSmallBean emailSmallBean : tmpList) {
                    if (!small.contains(emailSmallBean)) {
                        small.add(emailSmallBean);
                    }
                }
            }
        }
        return small;
    }

    /**
     * Uses setValue on the main thread and postValue elsewhere, because setValue may only be
     * called on the main thread.
     */
    public void changeRecipients(ComposeRecipient to) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ((MutableLiveData<ComposeRecipient>) liveData).setValue(to);
        } else {
            ((MutableLiveData<ComposeRecipient>) liveData).postValue(to);
        }
    }

    public static final int TO = 1;
    public static final int CC = 2;
    public static final int BCC = 3;

}
