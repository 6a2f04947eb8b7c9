package searchmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.email.sdk.api.Account2;
import com.email.sdk.api.Message3;
import com.email.sdk.core.callback.WpsQueryHelper;
import com.email.sdk.customUtil.sdk.Uri2;
import com.norvavio.multiwindow.arch.livedatawrapper.WpsLiveDataCompat;
import com.norvavio.multiwindow.arch.livedatawrapper.WpsLiveDataTransformationsKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tablet search screen's state, kept while its view is re-created: the searched account, field
 * and keyword, the found messages (the folder's own, merged with the pages the server search
 * brought) and the state of the footer that loads more (4 more to load, 8 loading, 32 none left).
 */
public class SearchFragmentViewModel extends AndroidViewModel {
    private final MutableLiveData<Uri2> searchSource = new MutableLiveData<>();
    private final MutableLiveData<Uri2> loadMoreSource = new MutableLiveData<>();
    private final MediatorLiveData<List<Message3>> resultLiveData = new MediatorLiveData<>();
    private List<Message3> localResults;
    private List<Message3> remoteResults;
    private List<Message3> results;
    private Account2 account;
    private boolean easAccount;
    private String searchType = "all";
    private String keyword;
    private String inputText;
    private int offset;
    private int loadState = 4;
    private int remoteCountBeforeLoad = -1;
    private boolean searchEnded;

    public SearchFragmentViewModel(@NonNull Application application) {
        super(application);
        // A new search drops the server pages of the one before.
        resultLiveData.addSource(searchSource, uri -> {
            remoteResults = null;
            remoteCountBeforeLoad = -1;
            searchEnded = false;
            loadState = 4;
        });
        resultLiveData.addSource(WpsLiveDataTransformationsKt.switchMap(searchSource,
                uri -> uri == null ? null : new WpsLiveDataCompat<List<Message3>>(WpsQueryHelper.INSTANCE.getSearchList(uri))),
                list -> {
                    localResults = list;
                    publish();
                });
        resultLiveData.addSource(WpsLiveDataTransformationsKt.switchMap(loadMoreSource,
                uri -> uri == null ? null : new WpsLiveDataCompat<List<Message3>>(WpsQueryHelper.INSTANCE.getSearchList(uri))),
                list -> {
                    remoteResults = list;
                    int count = list == null ? 0 : list.size();
                    // A page that brings nothing new ends the server search.
                    searchEnded = count <= remoteCountBeforeLoad;
                    loadState = searchEnded ? 32 : 4;
                    publish();
                });
    }

    /** The folder's matches, then the server's that the folder lacks (by message id). */
    private void publish() {
        List<Message3> merged = new ArrayList<>();
        Set<Long> ids = new HashSet<>();
        if (localResults != null) {
            for (Message3 message : localResults) {
                ids.add(message.getId());
                merged.add(message);
            }
        }
        if (remoteResults != null) {
            for (Message3 message : remoteResults) {
                if (ids.add(message.getId())) {
                    merged.add(message);
                }
            }
        }
        resultLiveData.setValue(merged);
    }

    public LiveData<List<Message3>> getResultLiveData() {
        return resultLiveData;
    }

    /** Takes the uri of a new search of the folder. */
    public MutableLiveData<Uri2> getSearchSource() {
        return searchSource;
    }

    /** Takes the uri of the server search's next page. */
    public MutableLiveData<Uri2> getLoadMoreSource() {
        return loadMoreSource;
    }

    /** The rows the list shows: the found messages and the footer that loads more. */
    public void setResults(List results) {
        List<Message3> rows = new ArrayList<>();
        if (results != null) {
            for (Object row : results) {
                rows.add((Message3) row);
            }
        }
        rows.add(Message3.footer());
        this.results = rows;
    }

    public List getResults() {
        return results;
    }

    /** The footer's state. */
    public int getResultExtras() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    /** A server page is asked for: its answer ends the search when it brings nothing new. */
    public void onLoadMore() {
        remoteCountBeforeLoad = remoteResults == null ? 0 : remoteResults.size();
    }

    public boolean isSearchEnded() {
        return searchEnded;
    }

    /** A new keyword: the results, the server's pages and the footer start over. */
    public void clearResults() {
        results = null;
        localResults = null;
        remoteResults = null;
        remoteCountBeforeLoad = -1;
        searchEnded = false;
        loadState = 4;
    }

    /** The results kept from before the view was re-created; null before a search showed any. */
    public Object getSavedState() {
        return results;
    }

    public void setAccount(Account2 account) {
        this.account = account;
    }

    public Account2 getSavedAccount() {
        return account;
    }

    public void setEasAccount(boolean easAccount) {
        this.easAccount = easAccount;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    /** The text of the search box the shown results belong to. */
    public String getSavedKeyword() {
        return inputText;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
