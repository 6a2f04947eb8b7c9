/*
 * Builds contact LiveData on top of the ContentResolver. Each method wraps a Callable in
 * WpsQueryLiveData; the Callable queries a fixed 19-column projection, turns rows into
 * ContactContent and returns them paired with the cursor. loadContact reads every row at a given
 * URI, queryContact the first row matching a selection on the fixed contact URI.
 */
package com.norvavio.multiwindow.dao;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.velberia.email.provider.ContactContent;
import com.velberia.mail.querylib.WpsQueryLiveData;
import com.velberia.mail.querylib.WpsQueryQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class Generated_ContactDao_Impl implements ContactDao {
  private final ContentResolver mContentResolver;

  public Generated_ContactDao_Impl() {
    this.mContentResolver = WpsQueryQueryProvider.context.getContentResolver();
  }

  public Generated_ContactDao_Impl(final Context __context) {
    if (__context == null) {
      throw new IllegalArgumentException("context is null!");
    } else {
      Context dbContext = __context;
      // Activity contexts are replaced by the application context so no Activity is retained.
      if (dbContext instanceof Activity) {
        dbContext = dbContext.getApplicationContext();
      }
      this.mContentResolver = dbContext.getContentResolver();
    }
  }

  @Override
  public final LiveData<List<ContactContent>> loadContact(final Uri uri) {
    final Uri _generatedUri = Uri.parse(String.format("%1$s", uri.toString()));
    // No ViewModel is passed here, unlike queryContact; the query runs only when WpsQueryLiveData
    // invokes the Callable.
    return new WpsQueryLiveData<List<ContactContent>>(mContentResolver, _generatedUri, null, true, new Callable<Pair<Cursor,List<ContactContent>>>() {
      @Override
      public Pair<Cursor,List<ContactContent>> call() throws Exception {
        final Cursor _cursor=mContentResolver.query(_generatedUri, new String[]{"_id","name","email","blacklist","writelist","weight","nickname","pinyin","fristpinyin","isenable","myemail","lasttime","timeStamp","selected","color","unread2top","pop","dirty","lastTimestamp"}, null, null, null);
        // A null cursor makes the Callable return null instead of a Pair.
        if(_cursor == null) {
          return null;
        }
        try {
          final List<ContactContent> _result=new ArrayList<ContactContent>();
          // moveToNext starts before the first row, so every row is read; no rows gives an empty
          // list, not null.
          while(_cursor.moveToNext()) {
            final ContactContent _item;
            _item=new ContactContent(_cursor);
            _result.add(_item);
          }
          // The finally block closes the cursor before the Pair reaches the caller, so the cursor
          // inside it is already closed.
          return new Pair<>(_cursor, _result);
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public final LiveData<ContactContent> queryContact(final String selection, final ViewModel viewModel) {
    // Unlike loadContact, the URI is fixed and the caller's selection filters the rows.
    final Uri _generatedUri = Uri.parse("content://com.android.email.provider/contact");
    return new WpsQueryLiveData<ContactContent>(mContentResolver, _generatedUri, viewModel, true, new Callable<Pair<Cursor,ContactContent>>() {
      @Override
      public Pair<Cursor,ContactContent> call() throws Exception {
        // The selection is passed with no arguments, so any values have to be written into the
        // string itself.
        final Cursor _cursor=mContentResolver.query(_generatedUri, new String[]{"_id","name","email","blacklist","writelist","weight","nickname","pinyin","fristpinyin","isenable","myemail","lasttime","timeStamp","selected","color","unread2top","pop","dirty","lastTimestamp"}, selection, null, null);
        if(_cursor == null) {
          return null;
        }
        try {
          final ContactContent _result;
          // Only the first matching row is used; an empty result puts null into the Pair.
          if(_cursor.moveToFirst()) {
            _result=new ContactContent(_cursor);
          } else {
            _result=null;
          }
          return new Pair<>(_cursor, _result);
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
