/*
 * Describes one local mail search and builds the content URIs used to run it. computeUri turns the
 * account, mailbox and filter into a uimessages query for locally stored messages.
 * computeRemoteSearchUri builds the same uisearch request as the remote search holder from the
 * offset, time and init fields. Both return null for the state isValid rejects, and clear returns
 * the object to that state.
 */
package com.norvavio.multiwindow.search;

import android.net.Uri;

import com.android.email.providers.Account;
import com.norvavio.multiwindow.utils.Constants;

public class SearchVariable {
    private Account account;
    /**
     * -1 marks no mailbox, and it is the value both URI builders and isValid test.
     */
    private long mailboxId = -1L;

    private String query;

    private int offset;

    private String startTime;

    private boolean init;

    private String searchtype;

    private String reqTime;
    private String searchFilter;
    private String searchType;
    private boolean withLimit;
    private boolean addSearchBox;

    public SearchVariable() {
    }

    /**
     * query is seeded from searchFilter, so both start with the same text; offset, startTime,
     * searchtype and reqTime keep their defaults.
     */
    public SearchVariable(Account account, long mailboxId, boolean init, String searchType, boolean withLimit, boolean addSearchBox, String searchFilter) {
        this.account = account;
        this.mailboxId = mailboxId;
        this.init = init;
        this.searchType = searchType;
        this.withLimit = withLimit;
        this.addSearchBox = addSearchBox;
        this.searchFilter = searchFilter;
        this.query = searchFilter;
    }

    /**
     * Copies only the fields the long constructor sets, so offset, startTime, searchtype and
     * reqTime go back to their defaults. query is taken from the source's searchFilter rather than
     * its query, and the copy shares the same Account reference.
     */
    public SearchVariable(SearchVariable var) {
        this.account = var.account;
        this.mailboxId = var.mailboxId;
        this.init = var.init;
        this.searchType = var.searchType;
        this.withLimit = var.withLimit;
        this.addSearchBox = var.addSearchBox;
        this.searchFilter = var.searchFilter;
        this.query = var.searchFilter;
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

    /**
     * The mailbox id forms the path and the account's email address goes in as myemail. The filter
     * is trimmed first, so "  invoice " is sent as "invoice", and searchType is sent under the key
     * from Constants.SEARCH_FILTER_TYPE.
     */
    public Uri computeUri(){
        if(account == null || mailboxId == -1){
            return null;
        }
        return Uri.parse("content://com.android.email.provider/uimessages/" + mailboxId)
                .buildUpon()
                .appendQueryParameter("myemail", account.getEmailAddress())
                .appendQueryParameter("searchFilter", searchFilter.trim())
                .appendQueryParameter(Constants.SEARCH_FILTER_TYPE, searchType)
                .build();
    }

    /**
     * Builds the same query string as the remote search holder under the account key path: query,
     * offset, optional startTime, init only when true, then mailboxId, searchtype and reqTime.
     */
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
     * Resets withLimit and addSearchBox to true, not false; offset, startTime, searchtype and
     * reqTime keep whatever they held.
     */
    public void clear(){
        this.account = null;
        this.mailboxId = -1L;
        this.init = false;
        this.searchType = null;
        this.withLimit = true;
        this.addSearchBox = true;
        this.searchFilter = null;
        this.query = null;
    }
}
