/*
 * Runs mail searches and merges their results into one observable list for the search screen. list
 * builds mConversationList by switching on the local SearchVariable and asking the DAO for
 * matching messages. It then post-processes each new list: it keeps the selected message, computes
 * a status code and appends a footer item of type 1. remoteSearch switches on the
 * RemoteSearchVariable, clears the search mailbox on an initial request, and feeds remote results
 * into the same mediator in place of the previous remote batch. list must run before remoteSearch,
 * since remoteSearch adds its source to mConversationList.
 */
package com.norvavio.multiwindow.search.viewmodel;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.email.Controller;
import com.android.email.providers.Account;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.norvavio.multiwindow.bean.ConversationSearchDao;
import com.norvavio.multiwindow.bean.SearchBaseModel;
import com.norvavio.multiwindow.dao.DaoManager;
import com.norvavio.multiwindow.search.RemoteSearchVariable;
import com.norvavio.multiwindow.search.SearchVariable;

import java.util.List;

public class MailSearchViewModel extends BaseViewModel {
    private static final String TAG = "ConversationViewMode";
    private List<SearchBaseModel> modelList;
    private String mOldSearchText;
    private String searchType;

    public Account getmAccount() {
        return mAccount;
    }

    public void setmAccount(Account mAccount) {
        this.mAccount = mAccount;
    }

    protected Account mAccount;

    public List<SearchBaseModel> getModelList() {
        return modelList;
    }

    public void setModelList(List<SearchBaseModel> modelList) {
        this.modelList = modelList;
    }

    public String getOldSearchText() {
        return mOldSearchText;
    }

    public void setOldSearchText(String mOldSearchText) {
        this.mOldSearchText = mOldSearchText;
    }

    /**
     * A null type is replaced by "all" and stored, so later reads also return "all".
     */
    public String getSearchType() {
        if(searchType == null) {
            searchType = "all";
        }
        return searchType;
    }

    /**
     * Writing the type into the current SearchVariable and setting it again re-triggers the
     * switchMap in list, so the local query reruns with the new type. With no variable yet, only
     * the field changes.
     */
    public void setSearchType(String searchType) {
        this.searchType = searchType;
        SearchVariable searchVariable = mSearchVariable.getValue();
        if(searchVariable != null){
            searchVariable.setSearchType(searchType);
            mSearchVariable.setValue(searchVariable);
        }
    }


    /**
     * Previous local and remote result lists, kept to carry the selected message into the next
     * list and to remove the old remote batch before a new one is added.
     */
    private List<SearchBaseModel> mLocalMsgs;
    private List<SearchBaseModel> mRemotemsgs;
    public MailSearchViewModel(Application app) {
        super(app);
        mSearchVariable
                = new MutableLiveData<>();
        mRemoteSearchVariable
                = new MutableLiveData<>();
        mDaoImpl = DaoManager.getInstance().getDao(ConversationSearchDao.class);
    }

    public MutableLiveData<SearchVariable> getSearchVariable() {
        return mSearchVariable;
    }


    public MutableLiveData<RemoteSearchVariable> getmRemoteSearchVariable() {
        return mRemoteSearchVariable;
    }

    private final MutableLiveData<SearchVariable>
            mSearchVariable;
    private final MutableLiveData<RemoteSearchVariable>
            mRemoteSearchVariable;
    private final ConversationSearchDao mDaoImpl;
    protected MediatorLiveData<List<SearchBaseModel>> mConversationList;
    public LiveData<List<SearchBaseModel>> list() {

        if(mConversationList == null){
            // The cast relies on switchMap returning a MediatorLiveData, which remoteSearch needs
            // in order to add its source. An input with no account or mailbox yields an empty
            // LiveData that never emits.
            mConversationList = (MediatorLiveData<List<SearchBaseModel>>) Transformations.switchMap(mSearchVariable, input -> {

                Uri searchUri = input.computeUri();
                if (searchUri == null) {
                    return new MutableLiveData<>();
                }
                return mDaoImpl.list(searchUri, this);
            });
        }
        mConversationList.observeForever(new Observer<List<SearchBaseModel>>() {
            @Override
            public void onChanged(List<SearchBaseModel> boa) {
                int result = boa.size();
                long selectedKey = -1;
                // The last selected item in the previous local list wins. Its messageKey then
                // marks the matching items in the new list and unmarks all others.
                if(mLocalMsgs != null) {
                    for(SearchBaseModel item : mLocalMsgs){
                        if(item.selected) {
                            selectedKey = item.messageKey;
                        }
                    }
                }
                if(selectedKey != -1L) {
                    for (SearchBaseModel model : boa) {
                        if(model.messageKey == selectedKey) {
                            model.selected = true;
                        } else {
                            model.selected = false;
                        }
                    }
                }

                // After stopQueryTaskOnce, one result for an empty query is discarded. Publishing
                // the emptied list re-runs this observer with stopOnce now false, which takes the
                // empty-list branch below and adds just the footer.
                if (TextUtils.isEmpty(mSearchVariable.getValue().getQuery()) && stopOnce) {
                    stopOnce = false;
                    boa.clear();
                    mConversationList.setValue(boa);
                } else if(result == 0 || boa.get(result - 1).type != 1) {
                    // a trailing item of type 1 marks the end of the list
                    if(result == 0) {
                        // Status for an empty list: on EAS a prior 8 becomes 32 and anything else
                        // becomes 4; other accounts get 32.
                        if(isEas) {
                            if (status == 8) {
                                status = 32;
                            } else {
                                status = 4;
                            }
                        } else {
                            status = 32;
                        }
                    } else {
                        // On EAS, a forced refresh or a count above the last recorded one gives 4
                        // and records the new count. For example, mOldQuantity 5 and 8 results
                        // give 4 and store 8; a second list of 8 without refresh then gives 32.
                        if (isEas && (mRefreshFlag || result > mOldQuantity)) {
                            mOldQuantity = result;
                            status = 4;
                        } else {
                            status = 32;
                        }

                    }
                    // Publishing re-runs this observer, but the trailing type 1 item keeps that
                    // pass out of this branch, so the list is not footered twice. mLocalMsgs is
                    // updated only here.
                    SearchBaseModel searchBaseModel = new SearchBaseModel(1);
                    boa.add(searchBaseModel);
                    mConversationList.setValue(boa);
                    mLocalMsgs = boa;
                    mRefreshFlag = false;
                }
            }
        });
        return mConversationList;
    }
    private MutableLiveData<List<SearchBaseModel>> mRemoteResult;
    public LiveData<List<SearchBaseModel>> remoteSearch() {

        if(mRemoteResult == null){
            mRemoteResult = (MediatorLiveData<List<SearchBaseModel>>) Transformations.switchMap(mRemoteSearchVariable, input -> {
                Uri remoteSearchUri = input.computeRemoteSearchUri();
                if (remoteSearchUri == null) {
                    return new MutableLiveData<>();
                }

                // On an init request, the account's search mailbox is emptied of messages and
                // reset to show the new query with a total of zero before the remote query starts.
                // The account key is parsed as a long, so a non-numeric key throws
                // NumberFormatException.
                if(mRemoteSearchVariable.getValue() != null && mRemoteSearchVariable.getValue().isInit()){
                    long searchMailboxId = Controller.getInstance(context).getSearchMailbox(Long.parseLong(input.getAccount().getAccountKey())).mId;

                    ContentResolver resolver   = context.getContentResolver();
                    resolver.delete(EmailContent.Message.CONTENT_URI, "mailboxKey=" + searchMailboxId, null);

                    ContentValues values = new ContentValues(1);
                    values.put("displayName", input.getQuery());
                    values.put("totalCount", 0);

                    resolver.update(
                            ContentUris.withAppendedId(Mailbox.CONTENT_URI, searchMailboxId),
                            values, null, null);
                }

                return mDaoImpl.remoteSearch(remoteSearchUri, this);
            });
            // Remote results are merged into the local list rather than shown alone, so the screen
            // reads one combined list.
            mConversationList.addSource(mRemoteResult, new Observer<List<SearchBaseModel>>() {
                @Override
                public void onChanged(List<SearchBaseModel> searchBaseModels) {

                    // The footer is stripped first. After publishing, the list observer sees no
                    // trailing type 1 item, so it recomputes status and appends a fresh footer.
                    List<SearchBaseModel> localResultList = mConversationList.getValue();
                    int result = localResultList.size();
                    if(result >= 1 && localResultList.get(result -1).type == 1) {
                        localResultList.remove(result -1);
                    }

                    long selectedKey = -1;
                    if(mRemotemsgs != null) {
                        for(SearchBaseModel item : mRemotemsgs){
                            if(item.selected) {
                                selectedKey = item.messageKey;
                            }
                        }
                        // Removes the previous remote batch by equality, so each new remote result
                        // replaces the last instead of accumulating.
                        localResultList.removeAll(mRemotemsgs);
                    }
                    mRemotemsgs = searchBaseModels;
                    // The previous remote selection is reapplied by messageKey, as in list; when
                    // nothing was selected, the new items keep their own selected flags.
                    if(selectedKey != -1L && searchBaseModels != null){
                        for (SearchBaseModel model : searchBaseModels) {
                            if(model.messageKey == selectedKey) {
                                model.selected = true;
                            } else {
                                model.selected = false;
                            }
                        }
                    }

                    if(searchBaseModels != null) {
                        localResultList.addAll(searchBaseModels);
                    }
                    mConversationList.setValue(localResultList);
                }
            });
        }
        return mRemoteResult;
    }

    protected boolean mRefreshFlag;

    public void setEas(boolean eas) {
        this.isEas = eas;
    }
    protected boolean isEas = false;

    public void setmOldQuantity(int mOldQuantity) {
        this.mOldQuantity = mOldQuantity;
    }

    protected int mOldQuantity;

    public void setmRefreshFlag(boolean b) {
        mRefreshFlag = b;
    }

    /**
     * Set to 4 or 32 by the list observer after each new local list; also readable and overridable
     * through the accessors.
     */
    private int status = 0;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
    /**
     * One-shot flag consumed by the list observer on the next empty-query result.
     */
    protected boolean stopOnce;
    public void stopQueryTaskOnce() {
        stopOnce = true;
    }

    public String getmQuery() {
        return mQuery;
    }

    public void setmQuery(String mQuery) {
        this.mQuery = mQuery;
    }

    private String mQuery;

    public LiveData<List<SearchBaseModel>> getConversationList() {
        return mConversationList;
    }
}
