/*
 * Caches attachment thumbnails in a size-bounded LRU keyed by attachment id and merges concurrent
 * requests for the same id into one background decode. get reads the cache directly and evicts
 * recycled bitmaps. loadAsync answers a cache hit at once. On a miss it adds the callback to a
 * pending list, and only the first request for an id starts a serial decode. When the decode
 * finishes, the bitmap is cached and the pending list is removed under the lock and delivered on
 * the main thread. All static methods go through one shared instance.
 */
package com.android.email.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.email.R;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The singleton cache used to store generated image thumbnails for attachments.
 */
public class AttachmentImageCache {
    private static final String TAG = AttachmentImageCache.class.getSimpleName();

    @VisibleForTesting static final AttachmentImageCache sInstance = new AttachmentImageCache();

    // Values are kilobytes.
    private static final int CACHE_SIZE = 16 * 1024;

    /**
     * Maps an attachment id to the callbacks waiting on its running decode; an entry exists only
     * while that decode is running, and every access synchronizes on the map itself.
     */
    private final Map<Long, List<Callback>> mPendingTasks = new HashMap<>();
    /**
     * The capacity is 16 * 1024 units, and sizeOf below makes each unit a kilobyte, so about 16 MB
     * of pixel data fits before the least recently used entries are evicted.
     */
    private final LruCache<Long, Bitmap> mCache = new LruCache<Long, Bitmap>(CACHE_SIZE) {
        @Override
        protected int sizeOf(Long key, Bitmap value) {
            // Size is kbytes.
            final int size = value.getByteCount() >> 10;
            // Shifting right by 10 divides by 1024, rounding down: a 100x100 ARGB_8888 bitmap of
            // 40000 bytes counts as 39. A bitmap under 1 KB would count as 0, so it is charged 1
            // instead.
            return size == 0 ? 1 : size;
        }
    };

    private static int sThumbSize;

    /**
     * Looks up a cached thumbnail.
     * @param attachmentId the ID of the attachment to look up.
     * @return A bitmap, if found that has not been recycled.
     */
    public static Bitmap get(final long attachmentId) {
        Bitmap cachedValue = sInstance.mCache.get(attachmentId);
        if (cachedValue == null) {
            return null;
        }
        // A recycled bitmap can no longer be drawn, so it is evicted and the next load decodes it
        // again.
        if (cachedValue.isRecycled()) {
            sInstance.mCache.remove(attachmentId);
            return null;
        } else {
            return cachedValue;
        }
    }

    public static void loadAsync(final Context context, final long accountId,
            final long attachmentId, final String thumbnailUri, final Callback callback) {
        sInstance.load(context, accountId, attachmentId, thumbnailUri, callback);
    }

    public static int getThumbnailSize(Context context) {
        // Zero means the size has not been read yet. Two threads racing here both store the same
        // resource value.
        if (sThumbSize == 0) {
            sThumbSize = context.getResources().
                getDimensionPixelOffset(R.dimen.attachment_cell_width);
        }
        return sThumbSize;
    }

    private void load(final Context context, final long accountId, final long attachmentId,
            String thumbnailUri, Callback callback) {
        final Bitmap cachedValue = mCache.get(attachmentId);
        // A hit is still posted through the main handler, so callers always receive onLoaded later
        // on the main thread, never inline.
        if (cachedValue != null && !cachedValue.isRecycled()) {
            performCallback(callback, cachedValue, attachmentId);
            return;
        }
        synchronized (mPendingTasks) {
            final List<Callback> list = mPendingTasks.get(attachmentId);
            // A decode for this id is already running, so the caller joins its list instead of
            // starting a second decode.
            if (list != null) {
                list.add(callback);
            } else {
                final List<Callback> pendingCallbacks = new ArrayList<Callback>();
                pendingCallbacks.add(callback);
                mPendingTasks.put(attachmentId, pendingCallbacks);

                EmailAsyncTask.runAsyncSerial(new Runnable() {
                    @Override
                    public void run() {
                        final int thumbnailSize = getThumbnailSize(context);
                        final Bitmap bitmap = AttachmentUtilities.getPreviewImage(context,
                                accountId, attachmentId, thumbnailUri, thumbnailSize,
                                thumbnailSize);
                        if (bitmap != null) {
                            mCache.put(attachmentId, bitmap);
                        }
                        // Removing the list under the lock means a concurrent load either
                        // joins it before removal or sees the cached bitmap, or after a
                        // failed decode starts a new one.
                        synchronized (mPendingTasks) {
                            final List<Callback> callbacks = mPendingTasks.remove(
                                    attachmentId);
                            // When decoding returns null, the waiting callbacks are dropped and
                            // never called; a later load starts a fresh decode.
                            if (bitmap != null) {
                                performCallbacks(callbacks, bitmap, attachmentId);
                            }
                        }
                    }
                });

            }
        }
    }

    private void performCallback(final Callback callback, final Bitmap bitmap,
            final long attachmentId) {
        Utility.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(bitmap, attachmentId);
            }
        });
    }

    private void performCallbacks(final List<Callback> callbacks, final Bitmap bitmap,
            final long attachmentId) {
        if (callbacks != null) {
            // One post delivers the bitmap to every waiter in the order they registered.
            Utility.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (Callback callback : callbacks) {
                        callback.onLoaded(bitmap, attachmentId);
                    }
                }
            });
        }
    }

    public interface Callback {
        public void onLoaded(Bitmap bitmap, long attachmentId);
    }

}
