/*
 * A second ConversationDao that queries a fixed list of seventeen columns and builds a
 * Conversation from every row, without the row checks that ConversationDaoImpl applies. A null
 * cursor makes both methods return null rather than an empty list. The resolver comes either from
 * the query provider's static context or from a given context, with an Activity replaced by its
 * application context.
 */
package com.norvavio.multiwindow.main.dao;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.email.providers.Conversation;
import com.velberia.mail.querylib.WpsQueryLiveData;
import com.velberia.mail.querylib.WpsQueryQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class Generated_ConversationDao_Impl implements ConversationDao {

    private final ContentResolver mContentResolver;

    public Generated_ConversationDao_Impl() {
        // WpsQueryQueryProvider.context must already be set, because a null value throws
        // NullPointerException here.
        mContentResolver = WpsQueryQueryProvider.context.getContentResolver();
    }

    public Generated_ConversationDao_Impl(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        // Only an Activity is swapped, so the stored resolver comes from the application context
        // rather than from the activity.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        mContentResolver = context.getContentResolver();
    }

    @Override
    public final MutableLiveData<List<Conversation>> list(ViewModel owner, Uri uri) {
        // Formatting with %1$s reproduces uri.toString(), so the parsed uri matches the input.
        final Uri _generatedUri = Uri.parse(String.format("%1$s", uri.toString()));
        return new WpsQueryLiveData<List<Conversation>>(mContentResolver, _generatedUri, owner, true, new Callable<Pair<Cursor, List<Conversation>>>() {
            @Override
            public Pair<Cursor, List<Conversation>> call() throws Exception {
                final Cursor _cursor = mContentResolver.query(_generatedUri, new String[] {"_id","conversationUri","messageListUri","subject","snippet","dateReceivedMs","hasAttachments","read","seen","starred","conversationFlags","accountUri","senderInfo","mailboxKey","flagLoaded","messageType","syncServerId"}, null, null, null);
                // A null cursor makes the callable return null instead of a pair.
                if(_cursor==null) return null;
                try {
                    final List<Conversation> _result = new ArrayList<Conversation>();
                    while (_cursor.moveToNext()) {
                        final Conversation _item = new Conversation(_cursor);
                        _result.add(_item);
                    }
                    // The cursor in this pair is closed by the finally block once the value is
                    // returned.
                    return new Pair<Cursor, List<Conversation>>(_cursor, _result);
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public final List<Conversation> list(Uri uri, String sortOrder) {
        final Uri _generatedUri = Uri.parse(String.format("%1$s", uri.toString()));
        // The parameter named sortOrder is passed in the query's selection position, and the sort
        // order argument is null.
        final Cursor _cursor = mContentResolver.query(_generatedUri, new String[] {"_id","conversationUri","messageListUri","subject","snippet","dateReceivedMs","hasAttachments","read","seen","starred","conversationFlags","accountUri","senderInfo","mailboxKey","flagLoaded","messageType","syncServerId"}, sortOrder, null, null);
        // This returns null, not an empty list, when the provider gives no cursor.
        if(_cursor==null) return null;
        try {
            final List<Conversation> _result = new ArrayList<Conversation>();
            while (_cursor.moveToNext()) {
                final Conversation _item = new Conversation(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
