/*
 * Reads an attachment through the ContentResolver: the URI is queried with a fixed column list,
 * the first row becomes an Attachment, and the cursor is closed before returning. The resolver
 * comes either from a static provider context or from a caller's Context.
 */
package com.norvavio.multiwindow.dao;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.email.providers.Attachment;
import com.velberia.mail.querylib.WpsQueryQueryProvider;

public final class Generated_AttachmentDao_Impl implements AttachmentDao {
  private final ContentResolver mContentResolver;

  public Generated_AttachmentDao_Impl() {
    this.mContentResolver = WpsQueryQueryProvider.context.getContentResolver();
  }

  public Generated_AttachmentDao_Impl(final Context __context) {
    if (__context == null) {
      throw new IllegalArgumentException("context is null!");
    } else {
      Context dbContext = __context;
      // An Activity is swapped for its application context so the DAO does not hold on to the
      // Activity.
      if (dbContext instanceof Activity) {
        dbContext = dbContext.getApplicationContext();
      }
      this.mContentResolver = dbContext.getContentResolver();
    }
  }

  @Override
  public final Attachment loadAttachment(final Uri uri) {
    // The format call just copies the URI's string and reparses it; a null uri fails here with a
    // NullPointerException.
    final Uri _generatedUri = Uri.parse(String.format("%1$s", uri.toString()));
    final Cursor _cursor=mContentResolver.query(_generatedUri, new String[]{"_display_name","_size","uri","contentType","state","destination","downloadedSize","contentUri","thumbnailUri","previewIntentUri","providerData","supportsDownloadAgain","type","flags","contentId","downloadFailureReason","isSign","messageKey"}, null, null, null);
    if(_cursor == null) {
      return null;
    }
    try {
      final Attachment _result;
      if(_cursor.moveToFirst()) {
        // Attachment reads its fields from this cursor, so it is built before the finally block
        // closes it; only the first row is used.
        _result=new Attachment(_cursor);
      } else {
        _result=null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
