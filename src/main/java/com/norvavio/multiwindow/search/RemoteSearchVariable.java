/*
 * Holds the parameters of one remote mail search and turns them into a content URI on the email
 * provider's uisearch path. The constructor or setters fill the fields, and computeRemoteSearchUri
 * reads them to build the request. isValid tests the same account and mailbox condition that makes
 * that method return null. clear puts the object back into that empty, invalid state so it can be
 * reused.
 */
package com.norvavio.multiwindow.search;

import android.net.Uri;

import com.android.email.providers.Account;

public class RemoteSearchVariable {

    private Account account;

    /**
     * -1 means no mailbox; while it holds, isValid is false and computeRemoteSearchUri returns
     * null.
     */
    private long mailboxId = -1L;

    private String query;

    private int offset;

    private String startTime;

    private boolean init;

    /**
     * Only this lower-case searchtype goes into the remote URI; searchType below is kept
     * separately through its own accessors.
     */
    private String searchtype;

    private String reqTime;
    private String searchFilter;
    private String searchType;
    private boolean withLimit;
    private boolean addSearchBox;

    public RemoteSearchVariable() {
    }

    /**
     * The query is also copied into searchFilter, so both start equal; withLimit, addSearchBox and
     * searchType keep their defaults.
     */
    public RemoteSearchVariable(Account account, long mailboxId, String query,int offset,String reqTime,boolean init,String searchtype, String startTime) {
        this.account = account;
        this.mailboxId = mailboxId;
        this.query = query;
        this.offset = offset;
        this.startTime = startTime;
        this.init = init;
        this.searchtype = searchtype;
        this.reqTime = reqTime;
        this.searchFilter = query;
    }



    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public boolean isWithLimit() {
        return withLimit;
    }

    public void setWithLimit(boolean withLimit) {
        this.withLimit = withLimit;
    }

    public boolean isAddSearchBox() {
        return addSearchBox;
    }

    public void setAddSearchBox(boolean addSearchBox) {
        this.addSearchBox = addSearchBox;
    }

    public String getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(String searchFilter) {
        this.searchFilter = searchFilter;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public boolean isInit() {
        return init;
    }

    public long getMailboxId() {
        return mailboxId;
    }

    public void setMailboxId(int mailboxId) {
        this.mailboxId = mailboxId;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }



    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public boolean getInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public String getSearchtype() {
        return searchtype;
    }

    public void setSearchtype(String searchtype) {
        this.searchtype = searchtype;
    }

    public String getReqTime() {
        return reqTime;
    }

    public void setReqTime(String reqTime) {
        this.reqTime = reqTime;
    }

    public Uri computeRemoteSearchUri() {
        if(account == null || mailboxId == -1){
            return null;
        }
       Uri.Builder uri = Uri.parse("content://com.android.email.provider/uisearch/" + account.getAccountKey()).buildUpon();
        uri.appendQueryParameter("query", query);

        uri.appendQueryParameter("offset", String.valueOf(offset));

        if(startTime != null){
            uri.appendQueryParameter("startTime", startTime);
        }

        // The init flag is signalled only by the parameter's presence, with the fixed value
        // "init"; when false the parameter is left out rather than sent as false.
        if(init){
            uri.appendQueryParameter("init", "init");
        }

        uri.appendQueryParameter("mailboxId", String.valueOf(mailboxId));

        uri.appendQueryParameter("searchtype", searchtype);

        uri.appendQueryParameter("reqTime", reqTime);

        return uri.build();

    }

    public boolean isValid(){

        return account != null && mailboxId != -1;

    }

    /**
     * offset becomes -1 here, unlike the constructor default of 0; withLimit, addSearchBox and
     * searchType are not reset.
     */
    public void clear(){
        this.account = null;
        this.mailboxId = -1L;
        this.query = null;
        this.offset = -1;
        this.startTime = null;
        this.init = false;
        this.searchtype = null;
        this.reqTime = null;
        this.searchFilter = null;
    }


}
