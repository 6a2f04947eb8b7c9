/*
 * Reads conversation rows through a ContentResolver and builds a Conversation from each row. The
 * live method hands WpsQueryLiveData a loader callable, while the one-shot method runs the same
 * loop immediately. Both skip rows that fail the position and first-column type check. Both return
 * an empty list for a null, closed or empty cursor.
 */
package com.norvavio.multiwindow.main.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.velberia.email.EmailApplication;
import com.velberia.log.utils.LogUtils;
import com.android.email.providers.Conversation;
import com.android.email.providers.UIProvider;
import com.velberia.mail.querylib.WpsQueryLiveData;
import com.velberia.mail.querylib.WpsQueryQueryProvider;

import java.util.ArrayList;
import java.util.List;

public class ConversationDaoImpl implements ConversationDao {

    private final ContentResolver mContentResolver;

    public ConversationDaoImpl() {
        // This prefers the query provider's static context and falls back to the application
        // context when that is null.
        Context context = WpsQueryQueryProvider.context;
        if (context == null) {
            context = EmailApplication.getInstance().getApplicationContext();
        }
        mContentResolver = context.getContentResolver();
    }

    @Override
    public MutableLiveData<List<Conversation>> list(ViewModel owner, Uri uri) {
        // The callable returns the cursor paired with the list. On the normal path the finally
        // block has already closed the cursor by the time the pair reaches the caller.
        return new WpsQueryLiveData<>(mContentResolver, uri, owner, true, () -> {
            Cursor cursor = mContentResolver.query(uri, UIProvider.CONVERSATION_PROJECTION, null, null, null);
            List<Conversation> list = new ArrayList<>();
            // A null, closed or empty cursor yields an empty list paired with that same cursor,
            // and this branch does not close it.
            if (isCursorUnAccessible(cursor)) {
                return new Pair<>(cursor, list);
            }
            Conversation conversation;
            try {
                while (cursor.moveToNext()) {
                    // A rejected row is only logged and skipped, so the list can be shorter than
                    // the cursor's count.
                    if (isCursorOutBound(cursor)) {
                        continue;
                    }
                    conversation = new Conversation(cursor);
                    list.add(conversation);
                }
                // finally closes the cursor after this value is built, and also when a
                // Conversation constructor throws.
                return new Pair<>(cursor, list);
            } finally {
                cursor.close();
            }
        });
    }

    @Override
    public List<Conversation> list(Uri uri, String selection) {
        Cursor cursor = mContentResolver.query(uri, UIProvider.CONVERSATION_PROJECTION, selection, null, null);
        List<Conversation> list = new ArrayList<>();
        if (isCursorUnAccessible(cursor)) {
            // A non-null but closed or empty cursor is closed here before the empty list is
            // returned.
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        Conversation conversation;
        try {
            while (cursor.moveToNext()) {
                if (isCursorOutBound(cursor)) {
                    continue;
                }
                conversation = new Conversation(cursor);
                list.add(conversation);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private boolean isCursorUnAccessible(Cursor cursor) {
        // getCount() <= 0 treats an empty result the same as a missing cursor.
        if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
            return true;
        }
        return false;
    }

    private boolean isCursorOutBound(Cursor cursor) {
        // A row passes only if its position lies in 0..count-1 and column 0 holds an integer. For
        // example, a null in column 0 gives FIELD_TYPE_NULL, so the row is logged and skipped.
        if (cursor.getPosition() >= 0 && cursor.getPosition() < cursor.getCount()
                && cursor.getType(0) == Cursor.FIELD_TYPE_INTEGER) {
            return false;
        }
        LogUtils.e(LogUtils.TAG, "ConversationDaoImpl cursor outbound, position:"
                + cursor.getPosition() + ",count:" + cursor.getCount());
        return true;
    }

}
