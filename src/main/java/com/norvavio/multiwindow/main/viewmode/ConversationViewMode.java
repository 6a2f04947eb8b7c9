/*
 * Drives the conversation lists. One ListVariable holds the account, folder, filter and watch
 * type, and the setters push it into one of three trigger LiveData. Each list LiveData switchMaps
 * its trigger to a Uri computed from the variable and loads conversations through
 * ConversationDaoImpl, falling back to an empty LiveData when no Uri can be built. Action results
 * arrive on one shared LiveData. The SDK-typed overloads and getters convert between the SDK's
 * rows and the program's types for the home screen and the reading pane.
 */
package com.norvavio.multiwindow.main.viewmode;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.Transformations;

import com.google.common.collect.Lists;
import com.velberia.log.utils.LogUtils;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.norvavio.multiwindow.main.action.Action;
import com.norvavio.multiwindow.main.action.ActionResponse;
import com.norvavio.multiwindow.main.dao.ConversationDao;
import com.norvavio.multiwindow.main.dao.ConversationDaoImpl;

import java.util.List;

public class ConversationViewMode extends BaseViewModel {
    private static final String TAG = "ConversationViewMode";

    /**
     * The same mutable object is pushed through both the normal and the merged triggers;
     * fetchContacts builds its own object, so contact queries leave it unchanged.
     */
    private final ListVariable variable;
    private final MutableLiveData<ListVariable> normalTriggers;

    private final MutableLiveData<ListVariable> mergedTriggers;
    private final MutableLiveData<ListVariable> contactTriggers;

    private LiveData<List<Conversation>> mNormalLiveData;
    private LiveData<List<Conversation>> mMergedLiveData;
    private LiveData<List<Conversation>> mContactLiveData;

    private MutableLiveData<ActionResponse> mActionResult;
    /**
     * Set by resetList; only setReset clears it.
     */
    private boolean isReset;
    private final ConversationDao mDaoImpl;
    private final MutableLiveData<Integer> mLiveFilter;

    public SavedStateHandle getSavedStateHandle() {
        return mSavedStateHandle;
    }

    private final SavedStateHandle mSavedStateHandle;

    public ConversationViewMode(@NonNull Application application, SavedStateHandle savedStateHandle) {
        super(application);
        this.variable = new ListVariable();
        this.normalTriggers = new MutableLiveData<>();
        this.mergedTriggers = new MutableLiveData<>();
        this.contactTriggers = new MutableLiveData<>();
        this.isReset = false;
        this.mSavedStateHandle = savedStateHandle;
        this.mDaoImpl = new ConversationDaoImpl();
        // Starts at 0; it is kept apart from the variable's filter, so setLiveFilter does not
        // change any query.
        this.mLiveFilter = new MutableLiveData<>(0);
    }

    public LiveData<List<Conversation>> list() {
        if (null == mNormalLiveData) {
            // setValue always notifies, so each setFolder or setFilter call queries again, even
            // when the same object is pushed.
            mNormalLiveData = Transformations.switchMap(normalTriggers, normalParams -> {
                Uri uri = normalParams.computeUri();
                LogUtils.d(TAG, "list reQuery... uri=%s", uri);
                if (null == uri) {
                    // An empty LiveData without a value, so observers receive nothing until a
                    // folder is set.
                    return new MutableLiveData<>();
                } else {
                    return mDaoImpl.list(this, uri);
                }
            });
        }
        return mNormalLiveData;
    }

    public void resetList() {
        // The switchMap result is a MediatorLiveData, so the empty list goes straight to observers
        // until the next trigger replaces it; if list() was never called, nothing happens and
        // isReset stays false.
        if (mNormalLiveData instanceof MutableLiveData) {
            this.isReset = true;
            ((MutableLiveData<List<Conversation>>) this.mNormalLiveData).setValue(Lists.newArrayList());
        }
    }

    public boolean isReset() {
        return isReset;
    }

    public void setReset(boolean reset) {
        isReset = reset;
    }


    public LiveData<List<Conversation>> listMerged() {
        if (null == mMergedLiveData) {
            mMergedLiveData = Transformations.switchMap(mergedTriggers, normalParams -> {
                Uri uri = normalParams.computeUriMerged();
                LogUtils.d(TAG, "listMerged reQuery... uri=%s", uri);
                if (null == uri) {
                    return new MutableLiveData<>();
                } else {
                    return mDaoImpl.list(this, uri);
                }
            });
        }
        return mMergedLiveData;
    }

    public LiveData<List<Conversation>> listFromContact() {
        if (null == mContactLiveData) {
            mContactLiveData = Transformations.switchMap(contactTriggers, normalParams -> {
                Uri uri = normalParams.computeUriFromContact();
                LogUtils.d(TAG, "listFromContact reQuery... uri=%s", uri);
                if (null == uri) {
                    return new MutableLiveData<>();
                } else {
                    return mDaoImpl.list(this, uri);
                }
            });
        }
        return mContactLiveData;
    }

    /**
     * 执行某些action并读取结果(可根据此方法进行扩展)
     */
    public LiveData<ActionResponse> submitAction(Action action) {
        // Created on first use, and every call returns the same LiveData, so observers see the
        // results of all actions as they finish.
        if (mActionResult == null) {
            mActionResult = new MutableLiveData<>();
        }

        // postValue keeps only the latest pending value, so if two actions finish before the main
        // thread runs, observers may see only the second.
        ThreadPoolUtil.getCommonThreadPool().execute(() -> mActionResult.postValue(action.perform()));

        return mActionResult;
    }

    public void setAccount(Account account) {
        // Updates the variable without firing a trigger; the new account takes effect at the next
        // setFolder, setFilter or setWatchType.
        this.variable.setAccount(account);
    }

    public void setFolder(Folder folder) {
        this.variable.setFolder(folder);
        // Fires only the normal list, so the merged list reflects the new folder only after the
        // next setWatchType.
        this.normalTriggers.setValue(variable);
    }

    public void setWatchType(int type) {
        this.variable.setWatchType(type);
        this.mergedTriggers.setValue(variable);
    }

    public void setFilter(int filter) {
        this.variable.setFilter(filter);
        this.normalTriggers.setValue(variable);
    }

    /** The home screen's account (the SDK row): the list's account is the program's account of the same id. */
    public void setAccount(com.email.sdk.api.Account2 account) {
        // The program account is looked up by the SDK row's id through MailAppProvider.
        setAccount(com.android.email.providers.MailAppProvider.getInstance().getAccountFromAccountKey(account.getId()));
    }

    /** The home screen's folder (the SDK row): the list shows the program's folder of the same mailbox id. */
    public void setFolder(com.email.sdk.api.Folder2 folder) {
        // The program folder is looked up by the SDK folder's id as a mailbox id.
        setFolder(com.norvavio.multiwindow.dao.DaoManager.getInstance()
                .getDao(com.norvavio.multiwindow.bean.MuFolderDao.class).getFolderForMailboxId(folder.getId()));
    }

    /** The account whose conversations the list shows. */
    public Account getAccount() {
        return variable.getAccount();
    }

    /** The folder whose conversations the list shows. */
    public Folder getFolder() {
        return variable.getFolder();
    }

    public void fetchContacts(Folder folder, String from) {
        // A separate variable takes the current account and the given folder and sender, then
        // fires only the contact list.
        ListVariable result = new ListVariable();
        result.setAccount(variable.getAccount());
        result.setFolder(folder);
        result.setFromAddress(from);
        this.contactTriggers.setValue(result);
    }


    public LiveData<Integer> getLiveFilter() {
        return mLiveFilter;
    }

    public void setLiveFilter(int filter) {
        this.mLiveFilter.setValue(filter);
    }


    // The reading pane's pages (multiwindow SecureConversationDetailFragment) take the lists as the SDK's rows.

    /** The list's conversations as the SDK's rows, as the reading pane pages through them. */
    public LiveData<List<com.email.sdk.api.Conversation>> getConversationListLiveData() {
        // Each call wraps list() in a new mapped LiveData, and the mapping runs on the main thread
        // for each delivered list.
        return Transformations.map(list(), ConversationViewMode::toSdkConversations);
    }

    /** Whether the list has a folder to show (the home screen set it). */
    public boolean isInitialized() {
        // Only the folder is checked; the account may still be null.
        return variable.getFolder() != null;
    }

    /** The merged list (the watch type's conversations: ads and circulars) as the SDK's rows. */
    public LiveData<List<com.email.sdk.api.Conversation>> getAdConversationLiveData() {
        return Transformations.map(listMerged(), ConversationViewMode::toSdkConversations);
    }

    /** A contact's conversations as the SDK's rows. */
    public LiveData<List<com.email.sdk.api.Conversation>> getContactConversationLiveData() {
        return Transformations.map(listFromContact(), ConversationViewMode::toSdkConversations);
    }

    /**
     * A null list becomes an empty list, and each conversation is converted by
     * SwipeableConversationItemView.toSdkConversation in order.
     */
    private static List<com.email.sdk.api.Conversation> toSdkConversations(List<Conversation> conversations) {
        List<com.email.sdk.api.Conversation> result = Lists.newArrayList();
        if (conversations != null) {
            for (Conversation conversation : conversations) {
                result.add(com.norvavio.multiwindow.main.ui.list.SwipeableConversationItemView.toSdkConversation(conversation));
            }
        }
        return result;
    }
}
