package com.android.exchange.adapter;

import android.content.ContentResolver;
import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Exchange sync parser of a calendar folder's events, which the Huawei monitor tells apart from the other parsers
 * (its status texts and report ids). This program's Exchange job syncs no such collection, so none is made here;
 * a subclass gives the parsing.
 */
public abstract class CalendarSyncParser extends AbstractSyncParser {
    public CalendarSyncParser(Context context, ContentResolver resolver, InputStream in, Mailbox mailbox,
            Account account) throws IOException {
        super(context, resolver, in, mailbox, account);
    }
}
