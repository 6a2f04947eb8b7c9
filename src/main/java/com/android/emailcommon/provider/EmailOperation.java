package com.android.emailcommon.provider;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Class that wraps either a ContentProviderOperation or a ContentProviderOperation.Builder.  Use
 * Builder where there may be a need to modify the value of the operation (specifically, the value
 * of "messageKey" using a back reference value) when a batch that is too large for a single binder
 * transaction is split into smaller batches.
 * <p>
 * The list of operations is split at "separator operations."  Separator operations are inserted
 * at spots where the list of operations MAY be broken up into separate transactions.
 * <p>
 * The utility method EmailOperation.addSeparatorOperation is used to create a separator operation,
 * which is a "delete" operation on the row with id Long.MAX_VALUE.
 */
public class EmailOperation {
    /**
     * Set only by addSeparatorOperation. When a batch is split, ops with this flag mark where it
     * is cut and are not sent themselves.
     */
    public boolean mSeparator = false;

    final ContentProviderOperation.Builder mBuilder;
    final ContentProviderOperation mOp;
    final String mColumnName;
    /**
     * Absolute index, within the whole batch, of the result that mColumnName refers back to.
     */
    final int mOffset;

    public EmailOperation(ContentProviderOperation.Builder builder) {
        mOp = null;
        mBuilder = builder;
        mColumnName = null;
        mOffset = 0;
    }

    public EmailOperation(ContentProviderOperation.Builder builder, String columnName, int offset) {
        mOp = null;
        mBuilder = builder;
        mColumnName = columnName;
        mOffset = offset;
    }

    /**
     * A prebuilt operation carries no back reference, so the offset passed to
     * toContentProviderOperation has no effect on it.
     */
    public EmailOperation(ContentProviderOperation op) {
        mOp = op;
        mBuilder = null;
        mColumnName = null;
        mOffset = 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Op: ");
        // Building with offset 0 re-sets the builder's back reference to the unshifted mOffset.
        // Every later build sets it again, so this does not leak into execution.
        ContentProviderOperation op = toContentProviderOperation(0);
        Uri uri = op.getUri();
        sb.append(' ');
        sb.append(uri.getPath());
        if (mColumnName != null) {
            sb.append(" Back value of " + mColumnName + ": " + mOffset);
        }
        return sb.toString();
    }

    /**
     * Provide the transformation from either a positive-integer backreference or an absolute
     * value to a value that can be used by ContentProvider (the back reference itself).
     *
     * @param offset the base offset within the entire batch of back reference values
     * @return the ContentProviderOperation
     */
    public ContentProviderOperation toContentProviderOperation(int offset) {
        ContentProviderOperation mOp;
        if (this.mOp != null) {
            mOp = this.mOp;
        } else if (mBuilder != null) {
            ContentProviderOperation.Builder builder = mBuilder;
            // The shared builder is changed in place on each call, so only the latest offset
            // counts. Example: mOffset 5 with a mini-batch starting at 4 gives back reference 1.
            if (mColumnName != null) {
                builder.withValueBackReference(mColumnName, mOffset - offset);
            }
            mOp = builder.build();
        } else {
            throw new IllegalArgumentException("EmailOperation must have CPO.Builder");
        }
        return mOp;
    }

    /**
     * Adds a "separator operation" to an ArrayList of operations.
     *
     * @param ops the ArrayList to add the separator to
     * @param uri the base Uri of the delete operation
     */
    public static void addSeparatorOperation(ArrayList<EmailOperation> ops, Uri uri) {
        // In an unsplit batch the separator is sent like any other delete. After a split it is
        // dropped and its result slot stays null.
        Uri id = ContentUris.withAppendedId(uri, Long.MAX_VALUE);
        EmailOperation op = new EmailOperation(ContentProviderOperation.newDelete(id));
        op.mSeparator = true;
        ops.add(op);
    }

    public static class EmailOpBuilder extends EmailContent.Message.OpBuilder<EmailOperation> {
        public EmailOpBuilder(ArrayList<EmailOperation> ops) {
            super(ops);
        }

        @Override
        public void withValues(ContentProviderOperation.Builder b) {
            mOps.add(new EmailOperation(b));
        }

        @Override
        public void withMessageBackValue(ContentProviderOperation.Builder b) {
            // The column and offset are kept so messageKey can be re-pointed when the batch is
            // split.
            mOps.add(new EmailOperation(b, "messageKey", mMessageBackValue));
        }

        @Override
        public void withAttachment(ContentProviderOperation.Builder b) {
            mOps.add(new EmailOperation(b, "messageKey", mMessageBackValue));
        }
    }
}
