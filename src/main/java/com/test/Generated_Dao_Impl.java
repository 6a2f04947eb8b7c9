/*
 * Implements Dao by building a content URI from each method's arguments and querying it through
 * one ContentResolver that is fixed when the object is built. The synchronous methods run the
 * query at once and return either a mapped list or the open cursor itself. The LiveData methods
 * instead hand WpsQueryLiveData the resolver, the URI, an optional view model, a boolean flag and
 * a Callable. Each Callable runs its own query, maps the rows and closes the cursor before
 * returning a Pair of that cursor and the result. A query that yields no cursor gives null in both
 * styles.
 */
package com.test;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.velberia.mail.querylib.WpsQueryLiveData;
import com.velberia.mail.querylib.WpsQueryQueryProvider;
import com.velberia.mail.querylib.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class Generated_Dao_Impl implements Dao {
  private final ContentResolver mContentResolver;

  /**
   * Reads the static context on WpsQueryQueryProvider, so that field must be set before this
   * constructor runs; if it is still null, the next line throws NullPointerException.
   */
  public Generated_Dao_Impl() {
    Context context = WpsQueryQueryProvider.context;

    mContentResolver = context.getContentResolver();
  }

  public Generated_Dao_Impl(Context context) {
    if(context == null) { throw new IllegalArgumentException("context is null!"); }
    // An Activity is swapped for its application context, so the resolver is taken from the
    // application rather than from the activity.
    if (context instanceof Activity) {
      context = context.getApplicationContext();
    }
    mContentResolver = context.getContentResolver();
  }

  @Override
  public final List<MailboxBean> getMailboxBean3(int id, String selection, String selectionArg,
      String sorder) {
    final Uri _generatedUri = Uri.parse(String.format("content://com.android.email.provider/mailbox/%1$d",id));
    // The selection always gets a single-element argument array, so it has exactly one value to
    // bind, and that value may be null.
    String[] _generatedSelectionArgs = new String[1];
    _generatedSelectionArgs[0] = selectionArg;

    Cursor c = mContentResolver.query(_generatedUri, null, selection, _generatedSelectionArgs, sorder);
    // A missing cursor returns null rather than an empty list, so callers must check for both.
    if (c == null) {
      return null;
    }

    try {
      final List<MailboxBean> _list;
      _list = new ArrayList<MailboxBean>();
      while(c.moveToNext()){
        final MailboxBean _item;
        // Each row becomes one bean, and the list keeps the cursor's row order.
        _item = new MailboxBean(c);
        _list.add(_item);
      }
      return _list;
    } finally {
      c.close();
    }
  }

  @Override
  public final MutableLiveData<List<MailboxBean>> getMailboxBeans4(boolean mailBox,
      String sorder) {
    // %1$b writes the boolean as text, so true gives .../mailbox/true.
    final Uri _generatedUri = Uri.parse(String.format("content://com.android.email.provider/mailbox/%1$b",mailBox));
    return new WpsQueryLiveData<List<MailboxBean>>(mContentResolver, _generatedUri, null, false, new Callable<Pair<Cursor,List<MailboxBean>>>() {
      @Override
      public Pair<Cursor,List<MailboxBean>> call() throws Exception {
        // The re-run query has no selection, arguments or sort order, whatever the method was
        // called with.
        Cursor c = mContentResolver.query(_generatedUri, null, null, null, null);
        if (c == null) {
          return null;
        }
        try {
          final List<MailboxBean> _list;
          _list = new ArrayList<MailboxBean>();
          while(c.moveToNext()){
            final MailboxBean _item;
            _item = new MailboxBean(c);
            _list.add(_item);
          }
          // The cursor in the pair is closed by the finally block before any caller receives it.
          Pair<Cursor, List<MailboxBean>> result = new Pair<>(c, _list);
          return result;
        } finally {
          c.close();
        }
      }
    });
  }

  @Override
  public final Cursor getMailboxBeans6(String uri, String projection, String sorder) {
    // The whole string is parsed as the URI, so the caller must supply the scheme and authority.
    final Uri _generatedUri = Uri.parse(String.format("%1$s",uri));

    // A non-null projection asks for that single column; null asks for all columns.
    Cursor c = mContentResolver.query(_generatedUri, projection == null ? null : new String[] {projection}, null, null, sorder);
    if (c == null) {
      return null;
    }
    // Returned open: the caller owns the cursor and must close it.
    return c;
  }

  @Override
  public final LiveData<MailboxBean> getMailboxBean2(Uri uri, String sorder) {
    // The given Uri's text is appended after mailbox/, so a Uri reading 5 gives .../mailbox/5; a
    // null uri throws here.
    final Uri _generatedUri = Uri.parse(String.format("content://com.android.email.provider/mailbox/%1$s",uri.toString()));
    return new WpsQueryLiveData<MailboxBean>(mContentResolver, _generatedUri, null, true, new Callable<Pair<Cursor,MailboxBean>>() {
      @Override
      public Pair<Cursor,MailboxBean> call() throws Exception {
        Cursor c = mContentResolver.query(_generatedUri, null, null, null, null);
        if (c == null) {
          return null;
        }
        try {
          final MailboxBean _item;
          // Only the first row is read; an empty cursor yields a non-null pair whose item is null.
          if (c.moveToFirst()) {
            _item = new MailboxBean(c);
          } else {
            _item = null;
          }
          Pair<Cursor, MailboxBean> result = new Pair<>(c, _item);
          return result;
        } finally {
          c.close();
        }
      }
    });
  }

  @Override
  public final LiveData<List<MailboxBean>> getMailboxBean1(TestViewModel viewModel) {
    final Uri _generatedUri = Uri.parse("content://com.android.email.provider/message");
    return new WpsQueryLiveData<List<MailboxBean>>(mContentResolver, _generatedUri, viewModel, true, new Callable<Pair<Cursor,List<MailboxBean>>>() {
      @Override
      public Pair<Cursor,List<MailboxBean>> call() throws Exception {
        Cursor c = mContentResolver.query(_generatedUri, null, null, null, null);
        if (c == null) {
          return null;
        }
        try {
          // The column index is looked up once, before the loop, so each row is read by index.
          final int _cursorIndexOfSubject = Utils.getColumnIndexOrThrow(c, "subject");
          final List<MailboxBean> _list;
          _list = new ArrayList<MailboxBean>();
          while(c.moveToNext()){
            final MailboxBean _item;
            // Uses the no-argument constructor; only subject is filled from the row.
            _item = new MailboxBean();
            final String _tmpSubject;
            _tmpSubject = c.getString(_cursorIndexOfSubject);
            _item.subject = _tmpSubject;
            _list.add(_item);
          }
          Pair<Cursor, List<MailboxBean>> result = new Pair<>(c, _list);
          return result;
        } finally {
          c.close();
        }
      }
    });
  }

  @Override
  public final Cursor getMailboxBeans5(int id, String limit) {
    // With id 3 and limit "10", the query goes to .../mailbox/3?limit=10, and the cursor is
    // returned open for the caller to close.
    final Uri _generatedUri = Uri.parse(String.format("content://com.android.email.provider/mailbox/%1$d",id));

    // The row limit goes to the provider as its limit parameter; a null limit asks for none.
    Cursor c = mContentResolver.query(limit == null ? _generatedUri
        : _generatedUri.buildUpon().appendQueryParameter("limit", limit).build(), null, null, null, null);
    if (c == null) {
      return null;
    }
    return c;
  }
}
