/*
 * Holds the mail selection that the screens share: the account list, the selected account, that
 * account's folders, the selected folder, a title and a relay Uri. The account list is loaded once
 * from MuAccountDao, handed to MailAppProvider and observed by this model itself, so each new list
 * picks the selected account again: the last viewed one, the one with the same key, or a fallback.
 * The folder list is derived from the selected account through switchMap. A permanent observer on
 * it picks the selected folder again, and when the account has no inbox it starts a background
 * folder sync. onCleared undoes the provider injection.
 */
package com.norvavio.multiwindow.main.viewmode;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.Transformations;

import com.android.email.service.EmailServiceUtils;
import com.velberia.emailcommon.utility.Utility;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.providers.MailAppProvider;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.norvavio.multiwindow.bean.MuAccountDao;
import com.norvavio.multiwindow.bean.MuFolderDao;
import com.norvavio.multiwindow.dao.DaoManager;
import com.norvavio.multiwindow.main.action.RefreshAction;

import java.util.ArrayList;
import java.util.List;

public class ApplicationViewModel extends BaseViewModelWithBundle implements Observer<List<Account>> {
    /**
     * Selected account, and the switchMap source of the folder list, so every change to it reloads
     * folders.
     */
    private MutableLiveData<Account> mAccount = new MutableLiveData<>();
    /**
     * Created once by getAccounts; the lookup methods read it directly and rely on init having
     * created it.
     */
    private volatile MutableLiveData<List<Account>> mAccounts;

    /**
     * Created lazily by getFolders; getFolderByType reads it directly, so getFolders must have run
     * first.
     */
    private MutableLiveData<List<Folder>> mFodlers;
    /**
     * Selected folder, written by the folder-list observer, setFolder and outside callers through
     * getFolder.
     */
    private MutableLiveData<Folder> mFodler = new MutableLiveData<>();
    private MutableLiveData<Uri> mRelayUri = new MutableLiveData<>();
    private MutableLiveData<Integer> title = new MutableLiveData<>();

    private MuAccountDao muAccountDao;
    /**
     * Account keys whose folder list had no inbox when first shown; while a key is present, the
     * next folder list that holds a type 2 folder selects that folder once and removes the key.
     */
    private final LongSparseArray<Boolean> mAutoSwitchToInbox = new LongSparseArray<>();
    private SavedStateHandle savedStateHandle;

    public ApplicationViewModel(@NonNull Application application, SavedStateHandle handle) {
        super(application, handle);
        savedStateHandle = handle;
        // init must run after the handle is stored; it sets muAccountDao before calling
        // getAccounts, which dereferences it.
        init();
    }

    private void init() {
        muAccountDao = DaoManager.getInstance().getDao(MuAccountDao.class);
        // Calling getAccounts here creates and observes the account list, so mAccounts is non-null
        // once construction finishes.
        MailAppProvider.getInstance().injectAccounts(getAccounts());
    }

    public SavedStateHandle getSavedStateHandle() {
        return savedStateHandle;
    }

    public LiveData<Integer> getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title.setValue(title);
    }

    public LiveData<List<Account>> getAccounts() {
        if (mAccounts == null) {
            mAccounts = muAccountDao.getAccounts(this);
            // Observing without a lifecycle owner makes onChanged below run for every new account
            // list, whichever screen is showing.
            mAccounts.observeForever(this);
        }
        return mAccounts;
    }

    public LiveData<Account> getAccount() {
        return mAccount;
    }

    public LiveData<List<Folder>> getFolders() {
        if (mFodlers == null) {
            MuFolderDao folderDao;
            folderDao = DaoManager.getInstance().getDao(MuFolderDao.class);
            // Each new mAccount value swaps the folder source to that account's DAO LiveData; the
            // cast holds because switchMap returns a MediatorLiveData, which extends
            // MutableLiveData.
            mFodlers = (MutableLiveData<List<Folder>>) Transformations.switchMap(mAccount, new Function<Account, LiveData<List<Folder>>>() {
                @Override
                public LiveData<List<Folder>> apply(Account input) {
                    long accountKey = -1;
                    if (input != null) {
                        accountKey = input.accountKey();
                    }
                    // A null account (key -1) or a non-positive key yields an empty list, which
                    // the observer below ignores, so the selected folder keeps its value.
                    if (accountKey <= 0) {
                        MutableLiveData<List<Folder>> result = new MutableLiveData<>();
                        result.setValue(new ArrayList<>());
                        return result;
                    }
                    return folderDao.getFolders((int) accountKey, ApplicationViewModel.this);
                }
            });
            // Null or empty lists return early, so the selected folder only changes once real
            // folders arrive.
            mFodlers.observeForever(mFolders -> {
                if (mFolders == null || mFolders.isEmpty()) {
                    return;
                }
                Utility.modifySingleLocalFolderName(getContext(), mFolders);

                // The account is read from the first folder, so the list is taken to belong to one
                // account.
                long accountId = mFolders.get(0).accountKey;
                Folder mOldCurrentFolder = mFodler.getValue();

                // folders of the account whose folder is currently shown
                if (mOldCurrentFolder != null && accountId == mOldCurrentFolder.accountKey) {

                    // switch to the inbox once it shows up after a folder sync
                    Folder uiTargetFolder = getFolderByType(2);
                    if (uiTargetFolder != null) {
                        Boolean autoChange = mAutoSwitchToInbox.get(uiTargetFolder.accountKey);
                        if (autoChange != null && autoChange) {
                            // The key is removed before selecting, so the switch happens only once
                            // per sync.
                            mAutoSwitchToInbox.delete(uiTargetFolder.accountKey);
                            mFodler.setValue(uiTargetFolder);
                            // The refresh runs on the thread pool, and the return skips the id
                            // match below.
                            ThreadPoolUtil.getCommonThreadPool().execute((new RefreshAction(uiTargetFolder, false))::perform);
                            return;
                        }
                    }
                    // For account id 268435456L the match below selects the folder again even when
                    // its contents are unchanged.
                    boolean unifiedAccount = accountId == 268435456L;
                    for (Folder folder : mFolders) {
                        // Matching is by id; if the selected folder's id is missing from the new
                        // list, the selection stays as it was.
                        if (folder.id == mOldCurrentFolder.id) {
                            // Equal contents skip setValue, so observers of mFodler are not
                            // notified again for an identical folder.
                            if (folder.areContentsSame(mOldCurrentFolder) && !unifiedAccount) {
                                return;
                            }
                            mFodler.setValue(folder);
                            return;
                        }
                    }
                } else {
                    // another account: select its inbox, or the first folder
                    boolean findInbox = false;
                    for (Folder folder : mFolders) {
                        if (folder.isInbox()) {
                            findInbox = true;
                            mFodler.setValue(folder);
                            break;
                        }
                    }
                    // Example: account 7 with no inbox gets its first folder selected and key 7
                    // flagged; when the sync delivers a list with a type 2 folder, the branch
                    // above selects it, because the current folder now belongs to account 7.
                    if (!findInbox) {
                        Folder first = mFolders.get(0);
                        mFodler.setValue(first);
                        mAutoSwitchToInbox.put(accountId, true);
                        //sync folder
                        ThreadPoolUtil.getCommonThreadPool().execute(() -> triggerFolderSync(accountId));
                    }
                }
            });
        }
        return mFodlers;
    }

    private void triggerFolderSync(long accountId) {
        Bundle options = new Bundle();
        // sync the account only
        options.putBoolean("__account_only__", true);
        options.putBoolean("expedited", true);
        try {
            // A RemoteException is only printed, so the first folder stays selected and the
            // account's flag stays set.
            EmailServiceUtils.getServiceForAccount(getContext(), accountId).updateFolderList(accountId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the mutable holder, so callers can also write the selected folder.
     */
    public MutableLiveData<Folder> getFolder() {
        return mFodler;
    }

    /**
     * Fetches the DAO on each call and does the same lookup as getFolderForMailboxId.
     */
    public Folder getFolderById(long mailboxId) {
        MuFolderDao folderDao;
        folderDao = DaoManager.getInstance().getDao(MuFolderDao.class);
        return folderDao.getFolderForMailboxId(mailboxId);
    }


    /**
     * Setting the account also reloads folders through the switchMap; the uri is stored as last
     * viewed so onChanged can restore it, and a null account clears the selection but keeps the
     * last viewed value.
     */
    public void setAccount(Account account) {
        mAccount.setValue(account);
        if (account != null && account.uri != null) {
            MailAppProvider.getInstance().setLastViewedAccount(account.uri.toString());
        }
    }

    public void setAccount(long id) {
        // Negative ids are ignored. If the account isn't loaded yet, this waits for the next list
        // and retries once. The observer skips the list already held and removes itself after the
        // first new list, even when that list is empty.
        if (id < 0) {
            return;
        }
        Account curAccount = getAccountById(id);
        if (curAccount != null) {
            setAccount(curAccount);
            return;
        }
        // observeForever calls onChanged at once with the current value, which is why that list is
        // captured and compared by reference.
        final List<Account> heldAccounts = getAccounts().getValue();
        getAccounts().observeForever(new Observer<List<Account>>() {
            @Override
            public void onChanged(List<Account> accounts) {
                if (accounts == heldAccounts) {
                    return;
                }
                // The observer is removed before the lookup, so a failed lookup is not retried
                // again.
                getAccounts().removeObserver(this);
                Account account = getAccountById(id);
                if (account != null) {
                    setAccount(account);
                }
            }
        });
    }

    public void setFolder(Folder folder) {
        mFodler.setValue(folder);
    }

    @Override
    public void onChanged(List<Account> accounts) {
        if (accounts == null) {
            return;
        }
        Account account = mAccount.getValue();
        if (account == null) {
            String lastViewedAccount = MailAppProvider.getInstance().getLastViewedAccount();
            boolean findLastAccount = false;
            for (Account acc : accounts) {
                if (acc.uri.toString().equals(lastViewedAccount)) {
                    // setValue is used directly because the account already equals the last viewed
                    // one, so nothing needs recording.
                    mAccount.setValue(acc);
                    findLastAccount = true;
                    break;
                }
            }
            if (!findLastAccount) {
                if (!accounts.isEmpty()) {
                    // The fallback goes through setAccount, so the first account also becomes the
                    // last viewed.
                    setAccount(accounts.get(0));
                }
            }
        } else {
            boolean findCurrentAccount = false;
            for (Account acc : accounts) {
                if (acc.getAccountKey() == account.getAccountKey()) {
                    // The newer object replaces the held one when equals differs, or when the
                    // saved state holds "locale_change" as true, so observers are notified again
                    // even for an equal account.
                    if (!mAccount.getValue().equals(acc) || Boolean.TRUE.equals(savedStateHandle.get("locale_change"))) {
                        mAccount.setValue(acc);
                    }
                    findCurrentAccount = true;
                    break;
                }
            }
            if (!findCurrentAccount) {
                if (!accounts.isEmpty()) {
                    // When the selected account left the list, the last one is chosen; for
                    // example, if the current account is deleted and two remain, the second is
                    // selected.
                    setAccount(accounts.get(accounts.size() - 1));
                }
            }
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Undoes the injectAccounts call made in init.
        MailAppProvider.getInstance().unInjectAccounts();
    }

    public LiveData<Uri> getRelayUri() {
        return mRelayUri;
    }

    public void setRelayUri(Uri relayUri) {
        mRelayUri.setValue(relayUri);
    }

    public Folder getFolderForMailboxId(long mailId) {
        MuFolderDao folderDao = DaoManager.getInstance().getDao(MuFolderDao.class);
        return folderDao.getFolderForMailboxId(mailId);
    }

    /**
     * Returns the first folder of the given type in the current folder list, or null before any
     * list has loaded.
     */
    public Folder getFolderByType(int type) {
        if (mFodlers.getValue() == null) {
            return null;
        }
        for (Folder folder : mFodlers.getValue()) {
            if (folder.type == type) {
                return folder;
            }
        }
        return null;
    }

    public Account getAccountForEmailAddress(String emailAddress) {
        List<Account> accounts = mAccounts.getValue();
        if (accounts == null || accounts.isEmpty()) {
            return null;
        }
        for (Account account : accounts) {
            // Compares addresses with exact, case-sensitive equals.
            if (account.getEmailAddress().equals(emailAddress)) {
                return account;
            }
        }
        return null;
    }

    public Account getAccountById(long id) {
        List<Account> accounts = mAccounts.getValue();
        if (accounts == null || accounts.isEmpty()) {
            return null;
        }
        for (Account account : accounts) {
            if (account.accountKey() == id) {
                return account;
            }
        }
        return null;
    }

    public Account getAccount(Uri uri) {
        if (uri == null || mAccounts.getValue() == null) {
            return null;
        }
        for (Account account : mAccounts.getValue()) {
            // Matches by Uri equality; a null uri or an unloaded list returns null.
            if (account.uri.equals(uri)) {
                return account;
            }
        }
        return null;
    }

    public void reset() {
        // An empty list reaches onChanged and selects nothing, so the current account stays
        // selected while the lookup methods return null.
        mAccounts.setValue(new ArrayList<>());
    }
}
