package com.android.exchange.adapter;

import android.content.ContentProviderOperation;

/**
 * The Huawei build's Exchange sync adapter base, written from the task sync parser, which uses
 * only its batch operation: a ContentProviderOperation to build, with an optional back
 * reference (a column that takes the id of the row the operation at an offset inserted), or a
 * separator where a batch too large for one transaction may be split.
 */
public abstract class AbstractSyncAdapter {

    public static class Operation {
        /** A ready operation; when set, it is applied as it is. */
        public ContentProviderOperation mOp;
        public final ContentProviderOperation.Builder mBuilder;
        public final String mColumnName;
        public final int mOffset;
        public boolean mSeparator;

        public Operation(ContentProviderOperation.Builder builder) {
            this(builder, null, 0);
        }

        public Operation(ContentProviderOperation.Builder builder, String columnName, int offset) {
            mBuilder = builder;
            mColumnName = columnName;
            mOffset = offset;
        }
    }
}
