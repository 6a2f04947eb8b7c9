/*
 * Backs an account's options screen by loading an Account on a shared thread pool and publishing
 * it through one LiveData, then writing the user's edits back to the email provider. Each update
 * method compares the new value with the Account it is given and, only when it differs, builds
 * ContentValues for updateAccount, which queues an asynchronous update on the account's URI. Sync
 * changes also switch automatic sync for the matching platform account, built from the email
 * address and the account type of the account's protocol service. Sync and settings saves end by
 * asking the services to refresh their enabled state.
 */
package com.norvavio.multiwindow.ui.setting.viewmodel;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.email.service.EmailServiceUtils;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.emailcommon.Logging;
import com.velberia.log.utils.LogUtils;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.velberia.mail.utils.Utils;
import com.norvavio.multiwindow.compose.utils.SignatureUtils;

public class AccountOptionsViewModel extends BaseViewModel {

    /**
     * Shared by every startLoadingAccount call, so a later load replaces the value that observers
     * see.
     */
    private final MutableLiveData<Account> mAccount = new MutableLiveData<>();

    public AccountOptionsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns the LiveData at once. The Account restored for accountId arrives later through
     * postValue from a pool thread, and observers receive it on the main thread.
     */
    public LiveData<Account> startLoadingAccount(long accountId) {
        ThreadPoolUtil.getCommonThreadPool().execute(() -> {
            Account account = Account.restoreAccountWithId(context,accountId);
            mAccount.postValue(account);
        });
        return mAccount;
    }

    /**
     * Only authorities the service supports are touched. If info.syncContacts is false,
     * contactsSync is ignored, and the same holds for calendarSync.
     */
    public void saveSyncSettings(Account account, boolean contactsSync, boolean calendarSync) {
        if (account == null) return;
        final EmailServiceUtils.EmailServiceInfo info = getEmailServiceInfo(account);
        final android.accounts.Account androidAccount = getAndroidAccount(account, info);
        if (info.syncContacts) {
            ContentResolver.setSyncAutomatically(androidAccount, ContactsContract.AUTHORITY, contactsSync);
        }
        if (info.syncCalendar) {
            ContentResolver.setSyncAutomatically(androidAccount, CalendarContract.AUTHORITY, calendarSync);
        }

        Utils.setServicesEnabledAsync(context);
    }

    /**
     * Passes the default signature from SignatureUtils to Account.getSignature. A null account
     * yields an empty string.
     */
    public String getSignature(Account account) {
        if(account == null) return "";
        return account.getSignature(SignatureUtils.getDefaultSignature(context));
    }

    /**
     * Writes the same text to both senderName and displayName. Nothing is written when it equals
     * the current sender name, and that current name is dereferenced, so it must be non-null.
     */
    public void updateSenderName(Account account,String senderName){
        if(account != null && !account.getSenderName().equals(senderName)) {
            ContentValues cv = new ContentValues();
            cv.put("senderName", senderName);
            cv.put("displayName", senderName);
            updateAccount(account,cv);
        }
    }

    public void updateSignature(Account account,String signature){
        // Compares against the signature with the default passed in, as getSignature returns it.
        // Saving that text unchanged therefore writes nothing.
        if(account != null && !getSignature(account).equals(signature)) {
            ContentValues cv = new ContentValues();
            cv.put("signature", signature);
            updateAccount(account,cv);
        }
    }

    /**
     * frequency is parsed before the null check, so it must be a decimal integer string even when
     * account is null. Nothing happens when it equals the stored sync interval.
     */
    public void updateFrequency(Account account,String frequency){
        int syncFrequency = Integer.parseInt(frequency);
        if(account != null && account.getSyncInterval() != syncFrequency){

            final android.accounts.Account androidAccount =
                    getAndroidAccount(account, getEmailServiceInfo(account));

            AccountPreferences accountPreferences = AccountPreferences.get(context, account.getEmailAddress());
            // -1 turns automatic sync off
            if(syncFrequency == -1) {
                ContentResolver.setSyncAutomatically(androidAccount, EmailContent.AUTHORITY, false);
            }
            else{
                // Any value other than -1, such as "15", turns automatic mail sync on and asks the
                // preferences to show the auto-sync toast bar.
                ContentResolver.setSyncAutomatically(androidAccount, EmailContent.AUTHORITY, true);
                accountPreferences.setShouldDisplayAutoSyncToastBar(true);
            }

            LogUtils.i("SETTINGS","account SyncInterval is" + syncFrequency, new Object[0]);
            ContentValues cv = new ContentValues();
            cv.put("syncInterval", syncFrequency);
            // syncLookback is rewritten with its current value so the update carries both sync
            // fields, as updateSyncLookBack does the other way round.
            cv.put("syncLookback", account.getSyncLookback());
            updateAccount(account,cv);
        }
    }

    public void updateSyncLookBack(Account account,String lookBack){
        int syncLookBack = Integer.parseInt(lookBack);
        if(account != null && account.getSyncLookback() != syncLookBack) {
            ContentValues cv = new ContentValues();
            cv.put("syncInterval", account.getSyncInterval());
            cv.put("syncLookback", syncLookBack);
            updateAccount(account,cv);
        }
    }

    /**
     * Asynchronously update account
     * @param cv
     */
    protected void updateAccount(Account account,final ContentValues cv) {
        // Only accounts already stored can be updated. An unsaved account throws
        // UnsupportedOperationException instead of being written.
        if (!account.isSaved()) {
            throw new UnsupportedOperationException();
        }
        final WpsAsyncQueryHandler handle = new WpsAsyncQueryHandler(context.getContentResolver());
        // No selection is given, so the update targets just the row addressed by account.getUri().
        handle.startUpdate(0, null, account.getUri(), cv, null, null);
    }

    private EmailServiceUtils.EmailServiceInfo getEmailServiceInfo(Account account) {
        // The service is found by the protocol the account reports. saveSyncSettings and
        // updateFrequency take the account type from it.
        return EmailServiceUtils.getServiceInfo(context, account.getProtocol(context));
    }

    /**
     * Creates the {@link android.accounts.Account} for the input account, using its
     * e-mail address and the account type of its service.
     * @param account The account.
     * @param info The info of its service.
     * @return The {@link android.accounts.Account} object created with the input account.
     */
    private android.accounts.Account getAndroidAccount(Account account, EmailServiceUtils.EmailServiceInfo info) {
        return new android.accounts.Account(account.mEmailAddress, info.accountType);
    }

    /**
     * The flags are always written with bit 0x4000 cleared, whether or not the frequency changed.
     * When frequency also differs from the stored interval, one statistics event is reported.
     */
    public void saveSettings(Account account,String frequency){
        if (account == null) return;
        int newFlags = account.getFlags();
        // clear flag 0x4000
        newFlags &= ~0x4000;

        final ContentValues cv = new ContentValues();
        cv.put("flags", newFlags);

        updateAccount(account,cv);
        // Compares with the interval held in the passed Account object, not a fresh read, since
        // updateAccount only queues its write.
        if(account.getSyncInterval() != Integer.parseInt(frequency)){
            String[] accountSettingsUmengIds = context.getResources().getStringArray(R.array.account_settings_check_frequency_values_push);
            // The event id is chosen by the position of frequency among entries 0 to 5 of the
            // frequency values array. With fewer than six entries an error is logged and no event
            // is sent. A frequency matching none of the six also sends nothing.
            if (accountSettingsUmengIds.length >= 6) {
                if(frequency.equals(accountSettingsUmengIds[0])){
                    KingsoftAgent.onEventHappened("WPSMAIL_AS0D");
                }else if(frequency.equals(accountSettingsUmengIds[1])){
                    KingsoftAgent.onEventHappened("WPSMAIL_AS0E");
                }else if(frequency.equals(accountSettingsUmengIds[2])){
                    KingsoftAgent.onEventHappened("WPSMAIL_AS10");
                }else if(frequency.equals(accountSettingsUmengIds[3])){
                    KingsoftAgent.onEventHappened("WPSMAIL_AS39");
                }else if(frequency.equals(accountSettingsUmengIds[4])){
                    KingsoftAgent.onEventHappened("WPSMAIL_AS3A");
                }else if(frequency.equals(accountSettingsUmengIds[5])){
                    KingsoftAgent.onEventHappened("WPSMAIL_AS3B");
                }
            } else {
                LogUtils.e(Logging.LOG_TAG, "ERROR: EventId and the resource is not consistent");
            }
        }

        Utils.setServicesEnabledAsync(context);
    }
}
