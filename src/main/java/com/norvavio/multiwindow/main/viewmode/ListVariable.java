/*
 * Holds a conversation list's query parameters and turns them into content Uris. computeUri gives
 * the folder's list with an optional filter, computeUriMerged narrows the folder by message type,
 * and computeUriFromContact lists one sender's messages for the account. Each returns null when
 * the folder is missing, and computeUriFromContact also returns null when the account is missing.
 */
package com.norvavio.multiwindow.main.viewmode;

import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Rfc822Tokenizer;

import com.email.sdk.provider.EmailProvider;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.providers.Message;
import com.norvavio.multiwindow.main.ui.watcher.actionbar.ActionBarWatcher;

public class ListVariable {
    private Account account;
    private Folder folder;
    private int filter;
    private int watchType;
    private String fromAddress;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Folder getFolder() {
        return folder;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public int getWatchType() {
        return watchType;
    }

    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public Uri computeUri() {
        if (null == this.folder) {
            return null;
        }

        Uri uri = folder.conversationListUri;
        // Filter 0 or a missing account returns the folder's Uri unchanged.
        if (this.filter != 0 && null != this.account) {
            Uri.Builder builder = uri.buildUpon();

            // Any other nonzero filter rebuilds the Uri without adding a parameter.
            switch (this.filter) {
                case 1:
                    builder.appendQueryParameter("filter", "0");
                    break;
                case 2:
                    builder.appendQueryParameter("filterCc", !this.account.isVirtualAccount() ? this.account.getEmailAddress() : "all");
                    break;
                case 3:
                    builder.appendQueryParameter("filterMe", !this.account.isVirtualAccount() ? this.account.getEmailAddress() : "all");
                    break;
            }

            uri = builder.build();
        }

        return uri;
    }

    public Uri computeUriMerged() {
        if (null == this.folder) {
            return null;
        }

        Uri uri = folder.conversationListUri;
        // The normal watch type returns the folder's Uri unchanged, and other types not listed
        // below get no parameter.
        if (this.watchType != ActionBarWatcher.WATCH_TYPE_NORMAL) {
            Uri.Builder builder = uri.buildUpon();

            switch (this.watchType) {
                case ActionBarWatcher.WATCH_TYPE_AD:
                    builder.appendQueryParameter("messageType", com.email.sdk.provider.EmailContent.EmailMessage.Companion.primaryMessageType());
                    break;
                case ActionBarWatcher.WATCH_TYPE_CIRCULAR:
                    builder.appendQueryParameter("messageType", "circular");
                    break;
            }

            uri = builder.build();
        }

        return uri;
    }

    public Uri computeUriFromContact() {
        if (null == this.folder || null == this.account) {
            return null;
        }

        // The base Uri is built from the account key encoded together with 0, not from the folder.
        Uri.Builder builder = Uri.parse(EmailProvider.Companion.buildUri("uimessages", String.valueOf(EmailProvider.Companion.encodeId(this.account.accountKey(), 0)))).buildUpon();
        if (!TextUtils.isEmpty(this.fromAddress)) {
            builder.appendQueryParameter("fromList", Rfc822Tokenizer.tokenize(this.fromAddress.toLowerCase())[0].getAddress());
        }

        // For account id 268435456L no accountKey parameter is added.
        if (this.account.accountKey() != 268435456L) {
            builder.appendQueryParameter("accountKey", String.valueOf(this.account.accountKey()));
        }

        return builder.build();
    }

    public boolean isValid() {
        return null != this.account && null != this.folder;
    }
}
