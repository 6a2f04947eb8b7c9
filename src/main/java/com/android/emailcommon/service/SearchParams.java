package com.android.emailcommon.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.emailcommon.provider.EmailContent.Message.SearchCategory;
import com.android.emailcommon.provider.EmailContent.Message.SearchLocale;

/**
 * A search of the Samsung and Amazon builds: the mailbox it searches, its text, where it runs and
 * which part of the messages it looks in, and the window of results it asks for (offset, limit).
 * The service that runs it puts the results into the search mailbox (mSearchMailboxId).
 */
public class SearchParams implements Parcelable {

    /** How many results a search asks for at a time. */
    private static final int DEFAULT_LIMIT = 10;

    public long mMailboxId;
    public String mFilter;
    public SearchLocale mLocale = SearchLocale.REMOTE;
    public SearchCategory mCategory = SearchCategory.ALL;
    public int mSearchType;
    /** The Meizu search's words, the filter split where it has spaces, which the list highlights. */
    public String[] terms;
    public int mLimit = DEFAULT_LIMIT;
    public int mOffset;
    public long mSearchMailboxId = -1;
    /** How many messages the server's search brought in. */
    public int hasQueryMessageCount;

    public SearchParams(long mailboxId, String filter, int searchType) {
        mMailboxId = mailboxId;
        mFilter = filter;
        mSearchType = searchType;
    }

    public SearchParams(long mailboxId, String filter, SearchLocale locale,
            SearchCategory category) {
        mMailboxId = mailboxId;
        mFilter = filter;
        mLocale = locale;
        mCategory = category;
    }

    private SearchParams(Parcel in) {
        mMailboxId = in.readLong();
        mFilter = in.readString();
        mLocale = SearchLocale.values()[in.readInt()];
        mCategory = SearchCategory.values()[in.readInt()];
        mSearchType = in.readInt();
        mLimit = in.readInt();
        mOffset = in.readInt();
        mSearchMailboxId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mMailboxId);
        dest.writeString(mFilter);
        dest.writeInt(mLocale.ordinal());
        dest.writeInt(mCategory.ordinal());
        dest.writeInt(mSearchType);
        dest.writeInt(mLimit);
        dest.writeInt(mOffset);
        dest.writeLong(mSearchMailboxId);
    }

    /** A search handed to a service through IEmailService.searchMessages. */
    public static final Creator<SearchParams> CREATOR = new Creator<SearchParams>() {
        @Override
        public SearchParams createFromParcel(Parcel source) {
            return new SearchParams(source);
        }

        @Override
        public SearchParams[] newArray(int size) {
            return new SearchParams[size];
        }
    };
}
