package com.android.email.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The list of accounts the UI shows. It caches the accounts that EmailProvider serves under
 * "uiaccts" and answers queries of getAccountsUri() from that cache; refresh() reads them again.
 */
public class MailAppProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.email.accountcache";

    private static final Uri ACCOUNTS_URI = Uri.parse("content://" + AUTHORITY + "/");

    /** Where EmailProvider lists the accounts in the UI's columns. */
    private static final Uri EMAIL_PROVIDER_ACCOUNTS_URI =
            Uri.parse("content://com.android.email.provider/uiaccts");

    private static volatile MailAppProvider instance;

    private static final String LAST_VIEWED_ACCOUNT = "lastViewedAccount";

    /** Accounts by uri, in the order the provider lists them. */
    private final Map<Uri, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Keys of send failures already reported, so each is notified once. */
    private final Set<String> sendFailedKeys = ConcurrentHashMap.newKeySet();

    public static MailAppProvider getInstance() {
        return instance;
    }

    /** The cached account whose row id is the key, or null. */
    public Account getAccountFromAccountKey(long accountKey) {
        synchronized (accounts) {
            for (Account account : accounts.values()) {
                if (account.id == accountKey) {
                    return account;
                }
            }
        }
        return null;
    }

    public int getAccountCount() {
        return accounts.size();
    }

    public static Uri getAccountsUri() {
        return ACCOUNTS_URI;
    }

    /** The account with this uri, from the cache or else from EmailProvider. */
    public static Account getAccountFromAccountUri(Uri accountUri) {
        if (accountUri == null) {
            return null;
        }
        MailAppProvider provider = instance;
        Account account = provider == null ? null : provider.accounts.get(accountUri);
        if (account != null || provider == null) {
            return account;
        }
        try (Cursor cursor = provider.getContext().getContentResolver().query(accountUri,
                UIProvider.ACCOUNTS_PROJECTION, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? new Account(cursor) : null;
        }
    }

    @Override
    public boolean onCreate() {
        instance = this;
        return true;
    }

    /** Reads the account list from EmailProvider again and tells the list's observers. */
    public void refresh() {
        Map<Uri, Account> loaded = new LinkedHashMap<>();
        try (Cursor cursor = getContext().getContentResolver().query(
                EMAIL_PROVIDER_ACCOUNTS_URI, UIProvider.ACCOUNTS_PROJECTION, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Account account = new Account(cursor);
                loaded.put(account.uri, account);
            }
        }
        synchronized (accounts) {
            accounts.clear();
            accounts.putAll(loaded);
        }
        notifyAccountsChanged();
    }

    /** Puts a changed or new account into the list. */
    public void updateAccount(Account account) {
        accounts.put(account.uri, account);
        notifyAccountsChanged();
    }

    /** Reads one account again after it changed in EmailProvider. */
    public void notifyAccountChanged(String accountUri) {
        Uri uri = Uri.parse(accountUri);
        accounts.remove(uri);
        Account account = getAccountFromAccountUri(uri);
        if (account != null) {
            updateAccount(account);
        } else {
            notifyAccountsChanged();
        }
    }

    private void notifyAccountsChanged() {
        getContext().getContentResolver().notifyChange(ACCOUNTS_URI, null);
    }

    /** The uri of the account the user viewed last, or null before any. */
    public String getLastViewedAccount() {
        return getContext().getSharedPreferences(AUTHORITY, Context.MODE_PRIVATE).getString(LAST_VIEWED_ACCOUNT, null);
    }

    public void setLastViewedAccount(String accountUri) {
        getContext().getSharedPreferences(AUTHORITY, Context.MODE_PRIVATE).edit()
                .putString(LAST_VIEWED_ACCOUNT, accountUri).apply();
    }

    public void addSendFailedKey(String key) {
        sendFailedKeys.add(key);
    }

    public void removeSendFailedKey(String key) {
        sendFailedKeys.remove(key);
    }

    public boolean containsSendFailedKey(String key) {
        return sendFailedKeys.contains(key);
    }

    /** An account list that the cache follows while it is injected (the tablet build's screens). */
    private LiveData<List<Account>> injectedAccounts;

    private final Observer<List<Account>> injectedAccountsObserver = list -> {
        if (list == null) {
            return;
        }
        synchronized (accounts) {
            accounts.clear();
            for (Account account : list) {
                accounts.put(account.uri, account);
            }
        }
        notifyAccountsChanged();
    };

    /** The cache follows this account list, each change of it, until unInjectAccounts. */
    public void injectAccounts(LiveData<List<Account>> accountList) {
        unInjectAccounts();
        injectedAccounts = accountList;
        accountList.observeForever(injectedAccountsObserver);
    }

    /** The cache no longer follows the injected list; refresh reads EmailProvider's again. */
    public void unInjectAccounts() {
        if (injectedAccounts != null) {
            injectedAccounts.removeObserver(injectedAccountsObserver);
            injectedAccounts = null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(UIProvider.ACCOUNTS_PROJECTION);
        synchronized (accounts) {
            for (Account account : accounts.values()) {
                cursor.addRow(account.toRow());
            }
        }
        cursor.setNotificationUri(getContext().getContentResolver(), ACCOUNTS_URI);
        return cursor;
    }

    /** The authority this account cache is served under (a subclass registered elsewhere names its own). */
    protected String getAuthority() {
        return AUTHORITY;
    }

    /**
     * The screen to open when no account exists, or null: the program's launcher opens its
     * add-account page itself.
     */
    protected Intent getNoAccountsIntent(Context context) {
        return null;
    }

    /** The authority of the search suggestions that go with these accounts; this cache serves none. */
    public String getSuggestionAuthority() {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
