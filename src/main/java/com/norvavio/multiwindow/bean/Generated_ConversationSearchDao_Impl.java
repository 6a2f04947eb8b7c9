/*
 * Runs conversation search queries against a caller-supplied content Uri and exposes the results
 * as lists of SearchBaseModel inside WpsQueryLiveData. list and remoteSearch are built the same
 * way: each parses the Uri, requests the same seventeen columns with no selection or sort order,
 * and gives WpsQueryLiveData the resolver, Uri, ViewModel, the flag true and a Callable that turns
 * each row into one model.
 */
package com.norvavio.multiwindow.bean;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.velberia.mail.querylib.WpsQueryLiveData;
import com.velberia.mail.querylib.WpsQueryQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class Generated_ConversationSearchDao_Impl implements ConversationSearchDao {
    private final ContentResolver mContentResolver;

    /**
     * Needs WpsQueryQueryProvider.context set first; a null value there throws
     * NullPointerException.
     */
    public Generated_ConversationSearchDao_Impl() {
        mContentResolver = WpsQueryQueryProvider.context.getContentResolver();
    }

    public Generated_ConversationSearchDao_Impl(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        // An Activity context is exchanged for the application context before the resolver is
        // fetched.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        mContentResolver = context.getContentResolver();
    }

    @Override
    public final MutableLiveData<List<SearchBaseModel>> list(final Uri uri, final ViewModel viewModel) {
        // Going through toString and %1$s rebuilds an equal Uri; a null uri throws
        // NullPointerException here, before any query.
        final Uri _generatedUri = Uri.parse(String.format("%1$s", uri.toString()));
        return new WpsQueryLiveData<>(mContentResolver, _generatedUri, viewModel, true, new Callable<Pair<Cursor, List<SearchBaseModel>>>() {
            @Override
            public Pair<Cursor, List<SearchBaseModel>> call() throws Exception {
                final Cursor _generatedCursor = mContentResolver.query(_generatedUri, new String[] {"_id", "conversationUri", "messageListUri", "subject", "snippet", "dateReceivedMs", "hasAttachments", "read", "seen", "starred", "conversationFlags", "accountUri", "senderInfo", "mailboxKey", "flagLoaded", "messageType", "syncServerId"}, null, null, null);
                // When the provider returns no cursor the Callable yields null rather than an
                // empty list.
                if(_generatedCursor == null) {
                  return null;
                }
                try {
                    // An empty cursor gives an empty list; the finally block closes the cursor on
                    // both normal return and exception.
                    final List<SearchBaseModel> _resultList = new ArrayList<SearchBaseModel>();
                    while(_generatedCursor.moveToNext()) {
                        final SearchBaseModel _item = new SearchBaseModel(_generatedCursor);
                        _resultList.add(_item);
                    }
                    return new Pair<Cursor, List<SearchBaseModel>>(_generatedCursor, _resultList);
                } finally {
                    _generatedCursor.close();
                }
            }
        });
    }

    @Override
    public final MutableLiveData<List<SearchBaseModel>> remoteSearch(final Uri uri, final ViewModel viewModel) {
        // Parsed the same way as in list; the two methods differ only in name, so a change to one
        // projection is not carried to the other.
        final Uri _generatedUri = Uri.parse(String.format("%1$s", uri.toString()));
        return new WpsQueryLiveData<>(mContentResolver, _generatedUri, viewModel, true, new Callable<Pair<Cursor, List<SearchBaseModel>>>() {
            @Override
            public Pair<Cursor, List<SearchBaseModel>> call() throws Exception {
                final Cursor _generatedCursor = mContentResolver.query(_generatedUri, new String[] {"_id", "conversationUri", "messageListUri", "subject", "snippet", "dateReceivedMs", "hasAttachments", "read", "seen", "starred", "conversationFlags", "accountUri", "senderInfo", "mailboxKey", "flagLoaded", "messageType", "syncServerId"}, null, null, null);
                // A null cursor again makes the result null.
                if(_generatedCursor == null) {
                  return null;
                }
                try {
                    // Rows are read in cursor order, so the list keeps the provider's order.
                    final List<SearchBaseModel> _resultList = new ArrayList<SearchBaseModel>();
                    while(_generatedCursor.moveToNext()) {
                        final SearchBaseModel _item = new SearchBaseModel(_generatedCursor);
                        _resultList.add(_item);
                    }
                    return new Pair<Cursor, List<SearchBaseModel>>(_generatedCursor, _resultList);
                } finally {
                    _generatedCursor.close();
                }
            }
        });
    }
}
