/*
 * Applies a batch of content provider operations on a background thread and wraps either the
 * results or the thrown exception in a Result. startBatch stores the resolver, authority and
 * operation list in fields and then starts the task, so the fields are always set before
 * doInBackground reads them on the worker thread. UpdateTask builds one update operation from a
 * URI, values and selection and feeds it to startBatch.
 */
package com.android.email.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.common.collect.Lists;

import java.util.ArrayList;

public class ContentProviderTask extends AsyncTask<Void, Void, ContentProviderTask.Result> {

    /**
     * These three fields are written by startBatch on the calling thread and read by
     * doInBackground on the worker thread.
     */
    private ContentResolver resolver;
    private ArrayList<ContentProviderOperation> operations;
    private String authority;

    /**
     * Adds nothing of its own; callers build their insert operations and pass them to startBatch.
     */
    public static class InsertTask extends ContentProviderTask {
    }

    public static class UpdateTask extends ContentProviderTask {

        /**
         * Wraps a single update into a one-element batch, so the whole batch succeeds or fails as
         * one call.
         */
        public void updateWithSelection(ContentResolver resolver, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            final ContentProviderOperation operation = ContentProviderOperation.newUpdate(uri)
                    .withValues(values)
                    .withSelection(selection, selectionArgs)
                    .build();
            // The authority is taken from the URI, so the batch goes to the provider that owns
            // that URI.
            super.startBatch(resolver, uri.getAuthority(), Lists.newArrayList(operation));
        }
    }

    public static class DeleteTask extends ContentProviderTask {
    }

    @Override
    protected Result doInBackground(Void... params) {
        try {
            // Any exception from applyBatch is caught below and returned as a failed Result rather
            // than propagating.
            ContentProviderResult[] results = resolver.applyBatch(authority, operations);
            return Result.success(results);
        } catch (Exception e) {
            // Only the exception message is logged; the exception itself travels to the caller
            // inside the Result.
            LogUtils.warn("ContentProviderTask", "exception executing ContentProviderOperationsTask and message: %s", e.getMessage());
            return Result.failure(e);
        }
    }

    /**
     * An AsyncTask instance can execute only once, so each task object can start one batch; a
     * second call throws IllegalStateException.
     */
    public void startBatch(ContentResolver resolver, String authority, ArrayList<ContentProviderOperation> operations) {
        // save the references for execution
        this.resolver = resolver;
        this.authority = authority;
        this.operations = operations;
        // Runs on the shared thread-pool executor, so batches from different tasks may run in
        // parallel.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Exactly one of exception and results is non-null, because the only constructors are reached
     * through failure and success.
     */
    public static class Result {
        public final Exception exception;
        public final ContentProviderResult[] results;

        private Result(Exception e, ContentProviderResult[] r) {
            this.exception = e;
            this.results = r;
        }

        static Result failure(Exception e) {
            return fromException(e);
        }

        static Result success(ContentProviderResult[] results) {
            return fromResults(results);
        }

        private static Result fromException(Exception e) {
            return new Result(e, null);
        }

        private static Result fromResults(ContentProviderResult[] r) {
            return new Result(null, r);
        }
    }
}
