/*
 * Background thread that makes attachment thumbnails on demand and hands them back to the thread
 * that built it. Callers ask through getOrRequestBitmap or getCachedOrRequest, which return a
 * cached bitmap or queue the id in pendingIds and notify. run waits on that list, takes the oldest
 * id, builds a thumbnail through MzUtility, and posts it to PhotoLoaderHandler. The handler
 * reports the result to the callback and caches it. The constructor doesn't start the thread, so
 * the owner must call start(). It must also call release() to interrupt the thread and unregister
 * the observer.
 */
package com.android.email;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.android.emailcommon.provider.EmailContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AsyncAttachmentBitmapLoader extends Thread {

    private Context context;

    private BitmapCache<Long, Bitmap> bitmapCache;

    private ArrayList<Long> pendingIds;

    private PhotoLoaderCallBack callback;

    private PhotoLoaderHandler handler;

    private boolean paused;

    public interface PhotoLoaderCallBack{
        void onPhotoLoaded(long id, Bitmap bitmap);
        void onCacheCleared();
    }
    /**
     * When the cache evicts an entry, the callback gets a null bitmap for that id so the view can
     * drop it.
     */
    private BitmapCache.BitmapRemovedCallBack<Long> bitmapRemovedCallback =
            new BitmapCache.BitmapRemovedCallBack<Long>() {
        @Override
        public void onRemoved(Long key) {
            callback.onPhotoLoaded(key, null);
        }
    };
    /**
     * Registered on the attachment URI in the constructor and unregistered in release. Its
     * onChange takes no action.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
        }
    };

    public AsyncAttachmentBitmapLoader(Context context, PhotoLoaderCallBack callback) {
        this.context = context;
        this.callback = callback;
        pendingIds = new ArrayList<Long>();
        // A no-argument Handler binds to the constructing thread's Looper, so results are
        // delivered on that thread.
        handler = new PhotoLoaderHandler(this);
        this.context.getContentResolver().registerContentObserver(
                EmailContent.Attachment.CONTENT_URI,
                true, contentObserver);
        bitmapCache = new BitmapCache<Long, Bitmap>(context, bitmapRemovedCallback);
        avatarWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.message_list_avator_width);
        context.getResources()
                .getDimensionPixelSize(R.dimen.message_list_avator_height);
    }

    /**
     * Assigned in the constructor from message_list_avator_width and used as the thumbnail size in
     * loadBitmap.
     */
    private int avatarWidth;

    /**
     * Runs on the loader thread. Returns null when no attachment row has this id.
     */
    private Bitmap loadBitmap(long id) {
        EmailContent.Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(context, id);
        if (null == attachment) {
            return null;
        }
        Bitmap bitmap = MzUtility.createAttachmentThumbnail(context, attachment, avatarWidth);
        return bitmap;
    }

    private static class PhotoLoaderHandler extends Handler {
        private final WeakReference<AsyncAttachmentBitmapLoader> loaderRef;

        private class PhotoResult {
            public long id;
            public Bitmap bitmap;

            public PhotoResult(long id, Bitmap bitmap) {
                this.id = id;
                this.bitmap = bitmap;
            }
        }

        /**
         * Called from run on the loader thread. what 1 routes the result to the bitmap branch of
         * handleMessage on the handler's thread.
         */
        private void sendResult(long id, Bitmap bitmap) {
            PhotoResult result = new PhotoResult (id, bitmap);
            Message msg = new Message();
            msg.obj = result;
            msg.what = 1;
            sendMessage(msg);
        }

        @Override
        public void dispatchMessage(Message msg) {
            AsyncAttachmentBitmapLoader loader = loaderRef.get();
            if (loader == null) {
                return;
            }
            // The Looper recycles msg once dispatch returns, so a copy is needed to repost it
            // later.
            Message newMessage = Message.obtain(msg);
            // After interrupt(), queued results are dropped instead of delivered.
            if (loader.isInterrupted()) {
                return;
            }
            // While paused, results are postponed
            if (loader.paused) {
                // While paused, the copy is reposted every 100 ms until setPaused(false), so
                // results wait in the message queue rather than being lost.
                sendMessageDelayed(newMessage, 100);
            } else {
                super.dispatchMessage(newMessage);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            AsyncAttachmentBitmapLoader loader = loaderRef.get();
            if (loader == null) {
                return;
            }
            switch (msg.what) {
                // what 0 empties both the cache and the pending ids, then tells the callback.
                case 0:
                    loader.bitmapCache.evictAll();
                    synchronized (loader.pendingIds) {
                        loader.pendingIds.clear();
                    }
                    if (loader.callback != null) {
                        loader.callback.onCacheCleared();
                    }
                    break;

                case 1:
                    PhotoResult result = (PhotoResult) msg.obj;
                    Bitmap bitmap = result.bitmap;
                    long id = result.id;
                    // A null result is not reported but is still cached. From then on containsKey
                    // is true, so getOrRequestBitmap returns null without requeueing until the
                    // entry is evicted.
                    if (bitmap != null) {
                        loader.callback.onPhotoLoaded(id, bitmap);
                    }
                    loader.bitmapCache.addBitmap(id, bitmap);
                    break;
            }
        }

        private PhotoLoaderHandler(AsyncAttachmentBitmapLoader loader) {
            loaderRef = new WeakReference<AsyncAttachmentBitmapLoader>(loader);
        }
    }

    public void release() {
        interrupt();
        context.getContentResolver().unregisterContentObserver(contentObserver);
        bitmapCache.evictAll();
        synchronized (pendingIds) {
            pendingIds.clear();
        }
    }

    /**
     * On a cache hit this returns the stored value, which can be a cached null from a failed load.
     * On a miss it queues the id once and returns null.
     */
    public Bitmap getOrRequestBitmap(long id) {
        if (bitmapCache.containsKey(id)) {
            return bitmapCache.get(id);
        } else {
            synchronized (pendingIds) {
                if (!pendingIds.contains(id)) {
                    // The list is trimmed before adding only when it holds more than 10. With 11
                    // pending, a new id first drops index 0, so the list stays at 11.
                    if (pendingIds.size() > 10) {
                        pendingIds.remove(0);
                    }
                    pendingIds.add(id);
                    // Wakes run if it is blocked in pendingIds.wait().
                    pendingIds.notify();
                }
                return null;
            }
        }
    }

    /**
     * Unlike getOrRequestBitmap, a cached null counts as a miss, so a failed load is queued again.
     */
    public Bitmap getCachedOrRequest(long id) {
        Bitmap bitmap = null;
        if (bitmapCache.containsKey(id)) {
            bitmap = bitmapCache.get(id);
            if (bitmap != null) {
                return bitmap;
            }
        }
        synchronized (pendingIds) {
            if (!pendingIds.contains(id)) {
                if (pendingIds.size() > 10) {
                    pendingIds.remove(0);
                }
                pendingIds.add(id);
                pendingIds.notify();
            }
            return bitmap;
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void run() {
        try {
            long id;
            while (!isInterrupted()) {
                synchronized (pendingIds) {
                    if (pendingIds.size() == 0) {
                        // wait releases the monitor so requesters can add ids. continue rechecks
                        // the interrupt flag and the list after waking.
                        pendingIds.wait();
                        continue;
                    } else {
                        id = pendingIds.get(0);
                        pendingIds.remove(0);
                    }
                }
                // Loading happens outside the lock so new requests aren't blocked while a
                // thumbnail is built.
                Bitmap bitmap = loadBitmap(id);
                handler.sendResult(id, bitmap);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
