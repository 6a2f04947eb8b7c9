/*
 * Loads single calendar rows through the ContentResolver: loadAlarm builds an Alarm from a
 * 12-column projection and loadEvent an EmailContent.Event from a 23-column one. Both query the
 * given URI with the caller's selection and one argument, take only the first row, return null
 * when the cursor is null or empty, and close the cursor before returning.
 */
package com.norvavio.multiwindow.dao;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.emailcommon.provider.Alarm;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.mail.querylib.WpsQueryQueryProvider;

public final class Generated_EventDao_Impl implements EventDao {
  private final ContentResolver mContentResolver;

  public Generated_EventDao_Impl() {
    this.mContentResolver = WpsQueryQueryProvider.context.getContentResolver();
  }

  public Generated_EventDao_Impl(final Context __context) {
    if (__context == null) {
      throw new IllegalArgumentException("context is null!");
    } else {
      Context dbContext = __context;
      if (dbContext instanceof Activity) {
        dbContext = dbContext.getApplicationContext();
      }
      this.mContentResolver = dbContext.getContentResolver();
    }
  }

  @Override
  public final Alarm loadAlarm(final Uri uri, final String selection, final String parameter) {
    final Uri _generatedUri = Uri.parse(String.format("%1$s", uri.toString()));
    // Exactly one selection argument is bound, so the selection should hold a single ?
    // placeholder, for example "eventKey=?" with parameter "42".
    final Cursor _cursor=mContentResolver.query(_generatedUri, new String[]{"_id","actionType","triggerType","action","trigger","description","summary","attendee","duration","repeat","attach","eventKey"}, selection, new String[]{parameter}, null);
    if(_cursor == null) {
      return null;
    }
    try {
      final Alarm _result;
      if(_cursor.moveToFirst()) {
        // Alarm reads its fields from this cursor, so it has to be built before the finally block
        // closes it.
        _result=new Alarm(_cursor);
      } else {
        _result=null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public final EmailContent.Event loadEvent(final Uri uri, final String selection, final String parameter) {
    final Uri _generatedUri = Uri.parse(String.format("%1$s", uri.toString()));
    final Cursor _cursor=mContentResolver.query(_generatedUri, new String[]{"_id","messageKey","allDay","rrule","dtstamp","dtstart","originalInstanceTime","duration","dtend","eventLocation","sync_data4","title","attendees","organizer","exdate","exrule","rdate","sync_data2","description","eventTimezone","method","eventState","sequence"}, selection, new String[]{parameter}, null);
    if(_cursor == null) {
      return null;
    }
    try {
      final EmailContent.Event _result;
      if(_cursor.moveToFirst()) {
        // Building the Event inside the try keeps the cursor open while its columns are read; any
        // later rows are ignored.
        _result=new EmailContent.Event(_cursor);
      } else {
        _result=null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
