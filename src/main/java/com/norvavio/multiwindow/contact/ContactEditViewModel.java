/*
 * Loads, inserts and updates a contact row through the contact content provider, and keeps the
 * related block-list message filters in step. Reads come back as LiveData from ContactDao.
 * loadContact is keyed by an id posted through query and re-queries whenever that id changes.
 * updateTask and insertTask run on the common thread pool and post true to one shared progress
 * LiveData when done. insertTask also posts the new contact's id, so a loadContact observer picks
 * up the inserted row.
 */
package com.norvavio.multiwindow.contact;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.velberia.email.provider.ContactContent;
import com.velberia.email.provider.ContactProvider;
import com.velberia.email.provider.Utilities;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.log.utils.LogUtils;
import com.android.email.providers.Account;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.velberia.mail.utils.ContactHelper;
import com.velberia.mail.utils.CustomContactInfo;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.norvavio.multiwindow.bean.TransAccount;
import com.norvavio.multiwindow.bean.TransAccountDao;
import com.norvavio.multiwindow.contact.edit.ContactUnit;
import com.norvavio.multiwindow.dao.ContactDao;
import com.norvavio.multiwindow.dao.DaoManager;

import java.util.ArrayList;
import java.util.List;

public class ContactEditViewModel extends BaseViewModel {


    /**
     * Shared by updateTask and insertTask, and it only ever receives true. A new observer also
     * gets the last posted value, so it signals that some task has finished, not which one.
     */
    private final MutableLiveData<Boolean> mProcess = new MutableLiveData<>();
    /**
     * Drives loadContact. It is written by query and by a successful insertTask.
     */
    private final MutableLiveData<Long> id = new MutableLiveData<>();
    private MutableLiveData<ContactContent> contact;


    public ContactEditViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<TransAccount> queryAccount(long accountId) {
        TransAccountDao transAccountDao = DaoManager.getInstance().getDao(TransAccountDao.class);
        return transAccountDao.getAccount(accountId, this);
    }



    public LiveData<ContactContent> loadContact() {
        // Built lazily once, so every caller shares the same switchMap result. Each new id value
        // triggers a fresh ContactDao query for that _id.
        if (contact == null) {
            contact = (MutableLiveData<ContactContent>) Transformations.switchMap(id, id -> {
                ContactDao contactDao = DaoManager.getInstance().getDao(ContactDao.class);
                return contactDao.queryContact("_id=" + this.id.getValue().longValue(), this);
            });
        }

        return contact;
    }

    public void query(long contactId) {
        // postValue lets this be called off the main thread. The switchMap in loadContact reacts
        // once the value lands.
        this.id.postValue(contactId);
    }

    public LiveData<ContactContent> queryTask(int contact_id) {
        ContactDao contactDao = DaoManager.getInstance().getDao(ContactDao.class);
        return contactDao.queryContact("_id=" + contact_id, this);
    }

    /**
     * Returns the progress LiveData at once, while the update and the block-list work run on the
     * common thread pool.
     */
    public LiveData<Boolean> updateTask(int contact_id, boolean mIsCombine, String contact_name, String email, ContactUnit contactUnit, ContactUnit mOldUnit, String myEmail, List<Account> allDefaultBoxAccounts) {
        ThreadPoolUtil.getCommonThreadPool().execute(() -> {
            updateStatus(contact_id, mIsCombine, contact_name, contactUnit, mOldUnit, email, myEmail, allDefaultBoxAccounts);
            mProcess.postValue(true);
        });
        return mProcess;
    }

    private void updateStatus(int contact_id, boolean mIsCombine, String contact_name, ContactUnit contactUnit, ContactUnit mOldUnit, String email, String myEmail, List<Account> allDefaultBoxAccounts) {
        String where = "_id=" + contact_id;
        // When contacts are combined, the row filter matches every row with this name instead of
        // one _id, so a single edit updates all of them.
        if (mIsCombine) {
            where = "name= " + "'" + Utilities.preProcessSql(contact_name) + "'";
        }

        context.getContentResolver().update(ContactProvider.CONTENT_URI, contactUnit.toValues(), where, null);

        // The block-list value is read as bit flags. Changing it to 0 reports one event; otherwise
        // an event fires for each of bits 1 and 2 that goes from unset to set. Example: old 1, new
        // 3 reports only the bit-2 event. Old 3, new 1 reports nothing.
        if (contactUnit.getBlackList() != mOldUnit.getBlackList()) {
            if (contactUnit.getBlackList() == 0) {
                KingsoftAgent.onEventHappened("WPSMAIL_MC0D");
            } else {
                if (((mOldUnit.getBlackList() & 1) == 0)
                        && ((contactUnit.getBlackList() & 1) != 0)) {
                    KingsoftAgent.onEventHappened("WPSMAIL_MC0C");
                }
                if (((mOldUnit.getBlackList() & 2) == 0)
                        && ((contactUnit.getBlackList() & 2) != 0)) {
                    KingsoftAgent.onEventHappened("WPSMAIL_MC10");
                }
            }
        }

        updateBlackStatus(mIsCombine, email, myEmail, contactUnit, mOldUnit, allDefaultBoxAccounts);

    }

    private void updateBlackStatus(boolean mIsCombine, String email, String myEmail, ContactUnit contactUnit, ContactUnit mOldUnit, List<Account> allDefaultBoxAccounts) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (mIsCombine) {
            // Builds a filter operation for each account after the first in the list, using that
            // account's AccountManager name as the owner address. Null results are skipped.
            for (int i = 1; i < allDefaultBoxAccounts.size(); i++) {
                Account auto = allDefaultBoxAccounts.get(i);
                String accountEmailAddress = auto.getAccountManagerAccount().name;
                ContentProviderOperation blackListOperation = ContactHelper.filterBlackMessage(
                        context, email, accountEmailAddress,
                        mOldUnit.getBlackList(), contactUnit.getBlackList());
                if (blackListOperation != null) {
                    operations.add(blackListOperation);
                }
            }
        } else {
            // When not combined, only the given myEmail account gets a filter operation.
            ContentProviderOperation blackListOperation = ContactHelper
                    .filterBlackMessage(context, email,
                            myEmail, mOldUnit.getBlackList(), contactUnit.getBlackList());
            if (blackListOperation != null) {
                operations.add(blackListOperation);
            }
        }

        // All operations go into one applyBatch. A failure is only logged, so the caller still
        // sees the task finish.
        if (!operations.isEmpty()) {

            try {
                context.getContentResolver().applyBatch(
                        ContactProvider.AUTHORITY, operations);
            } catch (Exception e) {
                LogUtils.w(LogUtils.TAG, "UPDATE_TASK error and mIsCombine is "
                        + mIsCombine);
            }
            operations.clear();

        }
    }
    public LiveData<Boolean> insertTask(ContactUnit contactUnit, ContactUnit mOldUnit, String email, String final_mdisplayname, String myEmail, boolean isCombine, List<Account> allDefaultBoxAccounts) {
        ThreadPoolUtil.getCommonThreadPool().execute(() -> {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(ContactProvider.CONTENT_URI);

            ContentValues values = contactUnit.toValues();
            // Both addresses are stored in lowercase, and lastTimestamp and timeStamp share one
            // clock reading.
            values.put("email", email.toLowerCase());
            values.put("name", final_mdisplayname);
            values.put("myemail", myEmail.toLowerCase());
            long timeStamp = System.currentTimeMillis();
            values.put("lastTimestamp",
                    timeStamp);
            values.put("timeStamp",
                    timeStamp);
            builder.withValues(values);
            operations.add(builder.build());

            if (!operations.isEmpty()) {

                try {
                    context.getContentResolver().applyBatch(
                            ContactProvider.AUTHORITY, operations);

                    // Runs only after the insert succeeded. An exception from the batch, the
                    // filters or the lookup skips the remaining steps and is printed.
                    updateBlackStatus(isCombine, email, myEmail, contactUnit, mOldUnit, allDefaultBoxAccounts);
                    CustomContactInfo contactInfo = ContactHelper
                            .getContactInfo(context, email, myEmail, final_mdisplayname);
                    if (null != contactInfo) {
                        // Posting the new row's id makes loadContact observers query and show the
                        // inserted contact.
                        id.postValue((long) contactInfo.contactID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                operations.clear();
            }

            // Posted even when the insert failed, so the caller's wait always ends.
            mProcess.postValue(true);
        });
        return mProcess;
    }

}
