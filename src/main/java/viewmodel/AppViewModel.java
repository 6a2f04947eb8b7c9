package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;

import com.email.sdk.api.Account2;
import com.email.sdk.api.Folder2;
import com.email.sdk.core.callback.WpsQueryHelper;
import com.email.sdk.customUtil.sdk.Uri2;
import com.norvavio.multiwindow.arch.livedatawrapper.WpsLiveDataCompat;
import com.norvavio.multiwindow.arch.livedatawrapper.WpsLiveDataTransformationsKt;
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle;

import java.util.List;

/**
 * The home screen's shared state, one per activity: the SDK's account list, the current account,
 * that account's folders, the current folder and the uri handed on to the list. Values that must
 * outlive the process (locale, drawer state, account_id_flag, ...) are kept in the saved state
 * (getSavedStateHandle).
 */
public class AppViewModel extends BaseViewModelWithBundle {
    private final MutableLiveData<Account2> currentAccount = new MutableLiveData<>();
    private final MutableLiveData<Folder2> currentFolder = new MutableLiveData<>();
    private final MutableLiveData<Uri2> relayUri = new MutableLiveData<>();
    private final LiveData<List<Account2>> accounts;
    private final LiveData<List<Folder2>> folders;
    private final Observer<List<Account2>> accountsObserver = this::onAccountsChanged;
    private final Observer<List<Folder2>> foldersObserver = this::onFoldersChanged;

    public AppViewModel(@NonNull Application application, SavedStateHandle handle) {
        super(application, handle);
        accounts = new WpsLiveDataCompat<>(WpsQueryHelper.INSTANCE.getAccountList());
        // The folder list follows the current account; no account, no folder query.
        folders = WpsLiveDataTransformationsKt.switchMap(currentAccount, account -> account == null
                ? null : new WpsLiveDataCompat<>(WpsQueryHelper.INSTANCE.getFolders(account.getId())));
        accounts.observeForever(accountsObserver);
        folders.observeForever(foldersObserver);
    }

    /** What must outlive the process (locale, user_interaction, ...), written by the home screen. */
    public SavedStateHandle getSavedStateHandle() {
        return savedStateHandle.getHandle();
    }

    public LiveData<List<Account2>> getAccounts() {
        return accounts;
    }

    public MutableLiveData<Account2> getCurrentAccount() {
        return currentAccount;
    }

    public LiveData<List<Folder2>> getFolders() {
        return folders;
    }

    public MutableLiveData<Folder2> getCurrentFolder() {
        return currentFolder;
    }

    public LiveData<Uri2> getRelayUri() {
        return relayUri;
    }

    public void setRelayUri(Uri2 uri) {
        relayUri.setValue(uri);
    }

    public void setAccount(Account2 account) {
        currentAccount.setValue(account);
    }

    /**
     * Selects the account with that id, now if the list holds it, else once the next list does.
     */
    public void setAccountId(long id) {
        Account2 account = findAccountById(id);
        if (account != null) {
            setAccount(account);
            return;
        }
        final List<Account2> stale = accounts.getValue();
        accounts.observeForever(new Observer<List<Account2>>() {
            @Override
            public void onChanged(List<Account2> list) {
                if (list == stale) {
                    return;
                }
                Account2 found = findAccountById(id);
                if (found != null) {
                    setAccount(found);
                }
                accounts.removeObserver(this);
            }
        });
    }

    public void setFolder(Folder2 folder) {
        currentFolder.setValue(folder);
    }

    public Account2 getAccount(Uri2 uri) {
        List<Account2> list = accounts.getValue();
        if (uri == null || list == null) {
            return null;
        }
        for (Account2 account : list) {
            if (uri.equals(account.getUri())) {
                return account;
            }
        }
        return null;
    }

    public Account2 findAccountById(long id) {
        List<Account2> list = accounts.getValue();
        if (list != null) {
            for (Account2 account : list) {
                if (account.getId() == id) {
                    return account;
                }
            }
        }
        return null;
    }

    public Account2 findAccountByAddress(String address) {
        List<Account2> list = accounts.getValue();
        if (list != null) {
            for (Account2 account : list) {
                if (account.getEmailAddress().equals(address)) {
                    return account;
                }
            }
        }
        return null;
    }

    public Folder2 findFolderById(long id) {
        List<Folder2> list = folders.getValue();
        if (list != null) {
            for (Folder2 folder : list) {
                if (folder.getId() == id) {
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * The first folder of that type in the current account's list, or null while it isn't loaded.
     */
    public Folder2 getFolderByType(int type) {
        List<Folder2> list = folders.getValue();
        if (list != null) {
            for (Folder2 folder : list) {
                if (folder.getType() == type) {
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the current account valid as the list changes: with none set, the first account; a
     * changed copy of the current one replaces it; once it is gone, the last of the list.
     */
    private void onAccountsChanged(List<Account2> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Account2 current = currentAccount.getValue();
        if (current == null) {
            setAccount(list.get(0));
            return;
        }
        for (Account2 account : list) {
            if (account.getId() == current.getId()) {
                if (!account.equals(current)) {
                    setAccount(account);
                }
                return;
            }
        }
        setAccount(list.get(list.size() - 1));
    }

    /**
     * A new account's folders select its inbox (else its first folder); the same account's folders
     * refresh the current folder with its new copy.
     */
    private void onFoldersChanged(List<Folder2> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Folder2 current = currentFolder.getValue();
        if (current != null) {
            for (Folder2 folder : list) {
                if (folder.getId() == current.getId()) {
                    if (!folder.equals(current)) {
                        setFolder(folder);
                    }
                    return;
                }
            }
        }
        for (Folder2 folder : list) {
            if (folder.getType() == Folder2.TYPE_INBOX) {
                setFolder(folder);
                return;
            }
        }
        setFolder(list.get(0));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        accounts.removeObserver(accountsObserver);
        folders.removeObserver(foldersObserver);
    }
}
