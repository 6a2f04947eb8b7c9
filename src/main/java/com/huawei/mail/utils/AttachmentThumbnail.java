/*
 * Loads attachment thumbnails for a list adapter in the background and keeps them in an in-memory
 * map, keyed by the content URI string or by the thumbnail URI string when no content URI is
 * given. updateThumbnail shows a cached bitmap at once; otherwise it starts a LoadThumbnailTask,
 * unless a task for the same key is already listed in mLoadingSet. When a task produces a bitmap,
 * the bitmap is cached and notifyDelay posts one delayed message, which makes ThumbnailHander call
 * notifyDataSetChanged, so the adapter redraws and the next updateThumbnail call finds the cached
 * bitmap. All thumbnails share one size derived from the screen width.
 */
package com.huawei.mail.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.baseutils.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AttachmentThumbnail {
    private final BaseAdapter mAdapter;
    private int mBitmapHeight;
    private int mBitmapWidth;
    /**
     * Guarded by synchronizing on the map itself, because background tasks read and write it;
     * clearCache takes the same lock.
     */
    private HashMap<String, Bitmap> mIconCache = new HashMap();
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that builds this object, and that thread must have one.
     */
    private Handler mHander = new ThumbnailHander();
    /**
     * Keys that have a task in flight: a key is added when its task is constructed and removed
     * when the task finishes or is cancelled, so updateThumbnail starts at most one pending load
     * per key.
     */
    private HashSet<String> mLoadingSet = new HashSet();

    private class ThumbnailHander extends Handler {
        private ThumbnailHander() {
        }

        public void handleMessage(Message msg) {
            // Only this message code triggers a refresh; other messages go straight to the default
            // handling.
            if (msg.what == 11001) {
                LogUtils.d("AttachmentThumbnail", "notifyDataSetChanged");
                try {
                    AttachmentThumbnail.this.mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    LogUtils.w("AttachmentThumbnail", "ThumbnailHander->notifyDataSetChanged", e);
                }
            }
            super.handleMessage(msg);
        }
    }

    private class LoadThumbnailTask extends AsyncTask<Void, Void, Boolean> {
        private final String mContentUri;
        private final Context mContext;
        private final String mKey;
        private final Uri mThumbnailUri;

        public LoadThumbnailTask(Context context, String contentUri, Uri thumbnailUri) {
            this.mContentUri = contentUri;
            this.mThumbnailUri = thumbnailUri;
            this.mContext = context.getApplicationContext();
            // Uses the same key rule as updateThumbnail, so the cache entry and the loading entry
            // match the caller's lookup.
            this.mKey = this.mContentUri != null ? this.mContentUri : this.mThumbnailUri.toString();
            AttachmentThumbnail.this.mLoadingSet.add(this.mKey);
        }

        protected Boolean doInBackground(Void... params) {
            // Checks the cache again in the background, so a bitmap cached after this task was
            // queued is reused without decoding; it still returns true and triggers a refresh.
            Bitmap attachmentIcon = AttachmentThumbnail.this.getIconFromCache(this.mKey);
            if (attachmentIcon == null) {
                LogUtils.d("AttachmentThumbnail", "doInBackground null == attachmentIcon contentUri = " + this
                        .mContentUri);
                attachmentIcon = AttachmentHelper.getAttachmentBitmap(this.mContext, this.mThumbnailUri, this
                        .mContentUri, AttachmentThumbnail.this.mBitmapWidth, AttachmentThumbnail.this.mBitmapHeight);
            }
            if (attachmentIcon != null) {
                AttachmentThumbnail.this.addIconToCache(this.mKey, attachmentIcon);
            }
            return Boolean.valueOf(attachmentIcon != null);
        }

        protected void onPostExecute(Boolean notify) {
            AttachmentThumbnail.this.mLoadingSet.remove(this.mKey);
            if (notify.booleanValue()) {
                AttachmentThumbnail.this.notifyDelay();
            }
        }

        protected void onCancelled() {
            AttachmentThumbnail.this.mLoadingSet.remove(this.mKey);
            super.onCancelled();
        }
    }

    public AttachmentThumbnail(BaseAdapter adapter, Context context) {
        this.mAdapter = adapter;
        this.mBitmapWidth = getBitmapWidth(context);
        // Height is 9/16 of the width: a width of 1000 px gives 562.5, which is truncated to 562.
        this.mBitmapHeight = (int) (((float) this.mBitmapWidth) * 0.5625f);
    }

    private int getBitmapWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Screen width minus the same dimension twice, once for each side.
        int widthPixels = dm.widthPixels - (context.getResources().getDimensionPixelOffset(R.dimen.attachment_thumbnail_00aa)
                + context.getResources().getDimensionPixelOffset(R.dimen.attachment_thumbnail_00aa));
        return widthPixels;
    }

    private Bitmap getIconFromCache(String contentUri) {
        Bitmap value = null;
        try {
            synchronized (this.mIconCache) {
                value = this.mIconCache.get(contentUri);
            }
        } catch (Exception e) {
            LogUtils.w("AttachmentThumbnail", "getIconFromCache->", e);
        }
        return value;
    }

    private void addIconToCache(String contentUri, Bitmap bitmap) {
        try {
            synchronized (this.mIconCache) {
                // The first bitmap stored for a key wins; a later bitmap for the same key is not
                // kept.
                if (this.mIconCache.get(contentUri) == null) {
                    this.mIconCache.put(contentUri, bitmap);
                }
            }
        } catch (Exception e) {
            LogUtils.w("AttachmentThumbnail", "addIconToCache->", e);
        }
    }

    public void clearCache() {
        synchronized (this.mIconCache) {
            for (Bitmap bm : this.mIconCache.values()) {
                if (bm != null) {
                    // A recycled bitmap can no longer be drawn, so any view still showing one
                    // needs a new bitmap after this call.
                    bm.recycle();
                }
            }
            this.mIconCache.clear();
        }
    }

    public void updateThumbnail(Context context, Uri contentUri, ImageView imageView) {
        if (contentUri == null) {
            LogUtils.w("AttachmentThumbnail", "updateThumbnail->contentUri is null");
            return;
        }
        try {
            List<String> paths = contentUri.getPathSegments();
            // Expects the first two path segments to be numeric account and attachment ids; a path
            // of /5/12 gives accountKey 5 and attachmentKey 12.
            updateThumbnail(context, Long.parseLong(paths.get(0)), Long.parseLong(paths.get(1)),
                    contentUri.toString(), imageView);
        } catch (NumberFormatException e) {
            // Non-numeric segments, or fewer than two, fall back to ids 0 and 0, but the cache key
            // is still the content URI string.
            updateThumbnail(context, 0, 0, contentUri.toString(), imageView);
        } catch (IndexOutOfBoundsException e2) {
            LogUtils.w("AttachmentThumbnail", "updateThumbnail->IndexOutOfBoundsException:");
            updateThumbnail(context, 0, 0, contentUri.toString(), imageView);
        }
    }

    public void updateThumbnail(Context context, long accountKey, long attachmentKey, String contentUri, ImageView
            imageView) {
        Uri thumbnailUri = AttachmentHelper.getAttachmentThumbnailUri(accountKey, attachmentKey, this.mBitmapWidth,
                this.mBitmapHeight);
        // contentUri is used as the key whenever it is non-null, which is always the case when
        // this is called from the Uri overload.
        String key = contentUri != null ? contentUri : thumbnailUri.toString();
        Bitmap bitmap = getIconFromCache(key);
        LogUtils.d("AttachmentThumbnail", "updateThumbnail bitmap is null ? " + (bitmap == null));
        if (bitmap != null) {
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        } else if (!this.mLoadingSet.contains(key)) {
            LoadThumbnailTask task = new LoadThumbnailTask(context, contentUri, thumbnailUri);
            // Runs on the shared thread pool, so several thumbnails decode in parallel instead of
            // one after another.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    private void notifyDelay() {
        // Coalesces refreshes: while a message is pending, further finished loads add nothing, so
        // a burst of loads within 200 ms causes a single notifyDataSetChanged.
        if (!this.mHander.hasMessages(11001)) {
            this.mHander.sendEmptyMessageDelayed(11001, 200);
        }
    }
}
