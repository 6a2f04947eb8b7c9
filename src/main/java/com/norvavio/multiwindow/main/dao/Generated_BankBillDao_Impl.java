/*
 * Answers the bank bill lookup by querying the email provider's message table for the
 * billParseResult and _id columns under the caller's selection, and wraps the first row in a
 * BankBillBean. The content resolver is fixed at construction, from the query provider's static
 * context or from a supplied context.
 */
package com.norvavio.multiwindow.main.dao;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.lifecycle.ViewModel;

import com.velberia.mail.querylib.WpsQueryQueryProvider;
import com.norvavio.multiwindow.bean.BankBillBean;

public final class Generated_BankBillDao_Impl implements BankBillDao {
  private final ContentResolver mContentResolver;

  public Generated_BankBillDao_Impl() {
    this.mContentResolver = WpsQueryQueryProvider.context.getContentResolver();
  }

  public Generated_BankBillDao_Impl(Context context_) {
    if(context_ == null) {
      throw new IllegalArgumentException("context is null!");
    }
    Context context = null;
    // An Activity is swapped for its application context; any other context is used as given.
    if(context_ instanceof Activity) {
      context = context_.getApplicationContext();
    } else {
      context = context_;
    }
    this.mContentResolver = context.getContentResolver();
  }

  @Override
  public final BankBillBean getBankBill(String where, ViewModel viewModel) {
    Cursor globalCursor = null;
    Uri baseUri = Uri.parse("content://com.android.email.provider/message");
    // A null where selects every row; only the first row is ever turned into a bean.
    globalCursor = mContentResolver.query(baseUri, new String[]{"billParseResult", "_id"}, where, null, null);
    if (globalCursor == null) {
      return null;
    }
    try {
      if(globalCursor.moveToFirst()) {
        BankBillBean _result = null;
        _result = new BankBillBean(globalCursor);
        return _result;
      }
      return null;
    } finally {
      globalCursor.close();
    }
  }
}
