/*
 * Suggests completed email addresses as the user types. startWorker creates a HandlerThread, and
 * requestPrompt posts the typed text to it. The worker loads device account addresses on first use
 * and matches them by prefix. It then builds name@domain candidates from a domain database, keyed
 * by the text after the last '@', and returns results through resultHandler to the callback.
 * prefixCache lets a longer domain prefix be filtered from the result of the shorter one;
 * trimCache stops the worker and prunes that cache.
 */
package com.velberia.email.activity.setup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.email.sdk.api.Account2;
import com.email.sdk.mail.Address.AddressListParser;
import com.google.common.base.Preconditions;
import com.android.email.utils.AccountUtils;
import com.norvavio.mail.rom.db.DomainDatabase;

import logging.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class  AutoDomainPrompt {

    /**
     * Caps both the suggestion list and each database query.
     */
    public static int maxSuggestions = 20;
    /**
     * Once prefixCache holds this many keys, queryDomains returns null, and no new domains are
     * looked up until trimCache removes entries.
     */
    public static int maxCacheSize = 50;

    private Context context;
    private Handler resultHandler;
    private RequestDomainPromptCallback callback;
    private PromptHandler workerHandler;
    private HashMap prefixCache;
    private HashMap suggestionCache;
    /**
     * Loaded once, on the worker's first message; null until then.
     */
    private HashSet domainSet;

    /* Loading of account domain and query databases are done in this thread */
    private class PromptHandler extends Handler {
        public PromptHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message message) {
            if (domainSet == null) {
                // reading from db that may block the whole thread, so it's done here.
                domainSet = loadAccountDomains();
            }
            String inputText = (String) message.obj;
            ArrayList promptText = getSuggestions(inputText);

            Message resultMessage = Message.obtain();
            resultMessage.obj = promptText;
            resultHandler.sendMessage(resultMessage);
        }
    }

    public interface RequestDomainPromptCallback{
        void onPromptResult(ArrayList promptResults);
    }

    public AutoDomainPrompt(Context context, RequestDomainPromptCallback callback) {
        this.context = context;
        this.callback = callback;

        prefixCache = new HashMap();
        suggestionCache = new HashMap();

        // A Handler built without a Looper binds to the constructing thread's Looper. The
        // constructor must therefore run on a thread that has one, and callbacks arrive on that
        // thread.
        resultHandler = new Handler() {
            public void handleMessage(Message msg) {
                ArrayList result = (ArrayList) msg.obj;
                AutoDomainPrompt.this.callback.onPromptResult(result);
            }
        };
    }

    private static void appendCandidates(ArrayList candidates, ArrayList domainFound, String namePart, String domainPart) {
        HashSet dup = new HashSet(candidates);

        for (Iterator iterator = domainFound.iterator(); iterator.hasNext();) {
            String domain = (String) iterator.next();
            String emailAddr = namePart + '@' + domain;
            if (!dup.contains(emailAddr)) {
                candidates.add(emailAddr);
                if (candidates.size() >= maxSuggestions) {
                    break;
                }
            }
        }
    }

    /**
     * Returns an empty list for an empty domain part. Returns null when the cache is full, or when
     * a part longer than one character has no cached, non-empty list for its one-shorter prefix.
     * Synchronized with trimCache so the cache isn't pruned mid-lookup.
     */
    private synchronized ArrayList queryDomains(String domainPart) {
        ArrayList domainFound;

        if (TextUtils.isEmpty(domainPart)) {
            return new ArrayList();
        }
        if (prefixCache.size() >= maxCacheSize) {
            return null;
        }
        if (domainPart.length() > 1) {
            String cut = domainPart.substring(0, domainPart.length() - 1);
            if (!prefixCache.containsKey(cut)) {
                return null;
            }
            domainFound = (ArrayList) prefixCache.get(cut);
            if (domainFound == null || domainFound.size() == 0) {
                return null;
            }
            // A cached list below maxSuggestions holds every database match for that prefix, since
            // queries are capped at that count. So the longer prefix is filtered from it instead
            // of queried: "q" with [qq.com, qip.ru] gives [qq.com] for "qq". A full list may be
            // truncated, so that case falls through to the database.
            if (domainFound.size() < maxSuggestions) {
                ArrayList query = new ArrayList();
                for (Iterator iterator11 = domainFound.iterator(); iterator11.hasNext();) {
                    String matchDomain1 = (String) iterator11.next();
                    if (matchDomain1.length() < domainPart.length()) {
                        continue;
                    }
                    if (matchDomain1.startsWith(domainPart)) {
                        query.add(matchDomain1);
                    }
                }
                prefixCache.put(domainPart, query);
                return query;
            }
        }
        domainFound = new ArrayList();
        try {
            // LIKE pattern with a trailing wildcard: domains that begin with domainPart, at most
            // maxSuggestions of them.
            String matchDomain = domainPart + "%";
            List query = DomainDatabase.getInstance(this.context).getDomainListDao().getDomainsLike(matchDomain, maxSuggestions);
            // A null result or an exception returns an empty list without caching it, so the next
            // request for this prefix queries again.
            if (query == null){
                return domainFound;
            }else{
                domainFound.addAll(query);
            }
        } catch (Exception e) {
            Logger2.warnWithException(Logger2.DEFAULT_TAG, e, "Get database exception");
            return domainFound;
        }

        prefixCache.put(domainPart, domainFound);

        return domainFound;
    }

    /* Return a HashSet of device account addresses that are not mail accounts of this app */
    private HashSet loadAccountDomains() {
    	// Throws IllegalStateException on the main thread, since reading accounts can block.
    	Preconditions.checkState(Looper.getMainLooper().getThread() != Thread.currentThread());
        HashSet newDomainSet = new HashSet();
        List accountList = new ArrayList();

        com.android.email.providers.Account[] emailAccountList = AccountUtils.getAccounts(context);

        for (int i = 0; i < emailAccountList.length; i++) {
            accountList.add(emailAccountList[i].getEmailAddress());
        }

        AccountManager accountManager = AccountManager.get(context);
        Account [] androidAccountList = accountManager.getAccounts();
        int accountCount = androidAccountList.length;

        for (int i = 0; i < accountCount; i++) {
            // Keeps only names that parse as exactly one address and contain no '*'.
            if ((AddressListParser.parse(androidAccountList[i].name)).length == 1 &&
                androidAccountList[i].name.indexOf('*') == -1) {
                newDomainSet.add(androidAccountList[i].name);
            }
        }
        // Removes the addresses of this app's own mail accounts, leaving other device accounts.
        newDomainSet.removeAll(accountList);

        return newDomainSet;
    }

    /**
     * Device addresses that start with the typed text and are strictly longer than it come first;
     * domain candidates fill the rest of the list.
     */
    private ArrayList getSuggestions(String namePart) {
        ArrayList suggestions = new ArrayList();

        if (TextUtils.isEmpty(namePart)) {
            return suggestions;
        }
        if (domainSet != null) {
            for (Iterator iterator = domainSet.iterator(); iterator.hasNext();) {
                String str = (String) iterator.next();
                if (str.length() > namePart.length() && str.startsWith(namePart)) {
                    suggestions.add(str);
                }
            }
        }
        if (suggestions.size() >= maxSuggestions) {
            return suggestions;
        }
        String domainPart = "";
        // Splits at the last '@', so "bob@q" gives the name "bob" and the domain part "q". Without
        // an '@' the domain part stays empty, queryDomains returns an empty list, and only device
        // addresses are offered.
        int pos = namePart.lastIndexOf('@');
        if (pos >= 0) {
            domainPart = namePart.substring(pos + 1);
            namePart = namePart.substring(0, pos);
        }
        ArrayList domainList = queryDomains(domainPart);

        if (domainList != null && domainList.size() > 0) {
            appendCandidates(suggestions, domainList, namePart, domainPart);
        } else if (suggestions.size() < maxSuggestions && domainPart.length() > 0) {
        }

        return suggestions;
    }

    /**
     * Quits the worker's looper and clears workerHandler, so startWorker must run again before
     * requestPrompt.
     */
    public synchronized void trimCache() {
        if (workerHandler != null) {
            workerHandler.getLooper().quit();
            workerHandler = null;
        }
        // The only prefixCache keys kept are those of at most one character whose list has reached
        // maxSuggestions. Keys are gathered first and removed afterwards, because removing while
        // iterating keySet would throw ConcurrentModificationException.
        ArrayList keyList = new ArrayList();
        Iterator it = prefixCache.keySet().iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            if (str.length() > 1) {
                keyList.add(str);
                continue;
            }
            ArrayList value = (ArrayList) prefixCache.get(str);
            if (value != null && value.size() >= maxSuggestions) {
                continue;
            }
            keyList.add(str);
        }

        Iterator iterator = keyList.iterator();

        while(iterator.hasNext()) {
            prefixCache.remove(iterator.next());
        }

        keyList.clear();

        // Drops suggestionCache entries whose list is null or empty.
        it = suggestionCache.keySet().iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            ArrayList value = (ArrayList) suggestionCache.get(str);
            if (value != null && value.size() > 0) {
                continue;
            }
            keyList.add(str);
        }
        iterator = keyList.iterator();
        while (iterator.hasNext()) {
            suggestionCache.remove(iterator.next());
        }
    }

    /**
     * Sends to workerHandler without a null check, so startWorker must run first. Each request
     * yields one callback, in order.
     */
    public void requestPrompt(String namePart) {
        Message requestMessage = Message.obtain();
        requestMessage.obj = namePart;
        workerHandler.sendMessage(requestMessage);
        return;
    }

    public void startWorker() {
        if (workerHandler == null) {
            HandlerThread worker = new HandlerThread("getrequestPromptHelper");
            worker.start();
            workerHandler = new PromptHandler(worker.getLooper());
        }
    }
}
