/*
 * Thread that loads contact avatars for email addresses and starts itself in the constructor.
 * getAvatar returns a drawable from the cache right away. On a miss it queues a LoadRequest in an
 * insertion-ordered map capped at 10. run takes the oldest request, finds the contact's photo id,
 * decodes the photo scaled down to the requested size, and builds a header drawable. It posts the
 * result to PhotoLoaderHandler, which reports it to the callback and caches it. A change to
 * contacts clears the cache 3 s later, and destroy() ends the thread and unregisters the observer.
 */
package com.android.email;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.meizu.common.util.ContactHeaderUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class AvatarLoader extends Thread {

    private Context context;

    private BitmapCache<String, Bitmap> bitmapCache;

    private PhotoLoaderCallBack callback;

    private boolean paused;

    private LinkedHashMap<String, LoadRequest> pendingRequests;

    private PhotoLoaderHandler handler;

    public interface PhotoLoaderCallBack{
        void onAvatarLoaded(String address, Bitmap bitmap);
        void onCacheCleared();
    }

    /**
     * On eviction the callback gets a null bitmap for that address so the view can drop it.
     */
    private BitmapCache.BitmapRemovedCallBack<String> bitmapRemovedCallback =
            new BitmapCache.BitmapRemovedCallBack<String>() {
        @Override
        public void onRemoved(String key) {
            callback.onAvatarLoaded(key, null);
        }
    };

    // Contacts changed: clear the cache after a short delay
    private ContentObserver contentObserver = new ContentObserver(new Handler()){
        public void onChange(boolean selfChange) {
            // Removing the pending clear before reposting it debounces bursts. Several changes
            // within 3 s give one clear, 3 s after the last change.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    } ;

    public AvatarLoader(Context context , PhotoLoaderCallBack callback) {
        this.context = context;
        this.callback = callback;
        bitmapCache = new BitmapCache<String, Bitmap>(context, bitmapRemovedCallback);
        // removeEldestEntry runs after each put. When an 11th address is added, the oldest is
        // dropped, so at most 10 wait. Re-putting an existing key keeps its original position.
        pendingRequests = new LinkedHashMap<String, LoadRequest>(){
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, LoadRequest> eldest) {
                return size() > 10;
            }
        };
        handler = new PhotoLoaderHandler(this);
        // If registration fails, the error is printed and the loader keeps working without
        // clearing on contact changes.
        try {
            this.context.getContentResolver().registerContentObserver(
                    ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The handler and the map already exist here, so run can use them at once.
        start();
    }

    private static class PhotoLoaderHandler extends Handler {

        private final WeakReference<AvatarLoader> loaderRef;

        private class PhotoResult {

            public String key;
            public Bitmap bitmap;

            public PhotoResult(String key, Bitmap bitmap) {
                this.key = key;
                this.bitmap = bitmap;
            }
        }

        private void sendResult(String key, Bitmap bitmap) {
            // The result is dropped if the loader has been garbage-collected.
            AvatarLoader loader = loaderRef.get();
            if (loader == null) {
                return;
            }
            PhotoResult result = new PhotoResult(key, bitmap);
            Message msg = new Message();
            msg.obj = result;
            msg.what = 1;
            sendMessage(msg);
        }

        @Override
        public void dispatchMessage(Message msg) {
            AvatarLoader loader = loaderRef.get();
            if (loader == null) {
                return;
            }
            // The Looper recycles msg after dispatch, so a copy is needed to repost it.
            Message newMessage = Message.obtain(msg);
            if (loader.isInterrupted()) {
                return;
            }
            // While paused, results are postponed
            if (loader.paused) {
                // While paused, the result is reposted every 100 ms until unpaused.
                sendMessageDelayed(newMessage, 100);
            } else {
                super.dispatchMessage(newMessage);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            AvatarLoader loader = loaderRef.get();
            if (loader == null) {
                return;
            }
            switch (msg.what) {
            case 0:
                loader.bitmapCache.evictAll();
                synchronized (loader.pendingRequests) {
                    loader.pendingRequests.clear();
                }
                if (loader.callback != null) {
                    loader.callback.onCacheCleared();
                }
                break;

            case 1:
                PhotoResult result = (PhotoResult) msg.obj;
                Bitmap bitmap = result.bitmap;
                String key = result.key;
                // A null bitmap is not reported but is still cached. containsKey then returns
                // true, so getAvatar won't queue that address again until it is evicted or
                // cleared.
                if (loader.callback != null && bitmap != null) {
                    loader.callback.onAvatarLoaded(key, bitmap);
                }
                loader.bitmapCache.addBitmap(key, bitmap);
                break;
            }
        }

        private PhotoLoaderHandler(AvatarLoader loader) {
            loaderRef = new WeakReference<AvatarLoader>(loader);
        }
    }

    /**
     * Runs on the caller's thread, unlike the what 0 message path, which runs on the handler's
     * thread.
     */
    public void clearAll() {
        bitmapCache.evictAll();
        synchronized (pendingRequests) {
            pendingRequests.clear();
        }
        if (callback != null) {
            callback.onCacheCleared();
        }
    }

    /**
     * Unregistering first stops contact changes from scheduling a clear. interrupt() wakes run out
     * of wait so the thread ends.
     */
    public void destroy() {
        context.getContentResolver().unregisterContentObserver(contentObserver);
        interrupt();
        clearAll();
    }

    public Drawable getAvatar(final String address, final String displayName, final int width, final int height) {
        Bitmap bitmap = bitmapCache.get(address);
        // A null address is never queued. An address already cached, even as a failed null, isn't
        // requested again.
        if (address != null && !bitmapCache.containsKey(address)) {
            // The request is queued from a background task so the caller never waits on the
            // pendingRequests monitor.
            EmailAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    synchronized (pendingRequests) {
                        // A repeat request for a queued address is skipped, and the first
                        // request's width and height are kept.
                        if (!pendingRequests.containsKey(address)) {
                            pendingRequests.put(address, new LoadRequest(address, width, height));
                            pendingRequests.notify();
                        }
                    }
                }
            });
        }
        Drawable drawable = null;
        if (bitmap != null) {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        return drawable;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                LoadRequest request = null;
                synchronized (pendingRequests) {
                    if (pendingRequests.size() == 0) {
                        // wait releases the monitor so getAvatar tasks can add requests. continue
                        // rechecks the interrupt flag after waking.
                        pendingRequests.wait();
                        continue;
                    } else {
                        Map.Entry<String, LoadRequest> entry = null;
                        // The first entry in a LinkedHashMap is the oldest one inserted, so
                        // requests are served first in, first out.
                        for (Map.Entry<String, LoadRequest> item : pendingRequests.entrySet()) {
                            entry = item;
                            break;
                        }
                        request = entry.getValue();
                        pendingRequests.remove(entry.getKey());
                    }
                }
                Bitmap bitmap = loadAvatar(request);
                handler.sendResult(request.address, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap loadAvatar(LoadRequest request) {
        // Stays 0 when the lookup finds no contact or the query throws.
        long photoId = 0;
        Cursor cursor = null;
        Bitmap avatar = null;
        // The address is URI-encoded before being appended to the email lookup path. Only the
        // contact's PHOTO_ID is read.
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                Uri.encode(request.address));
        String projection[] = {ContactsContract.Contacts.PHOTO_ID};
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                photoId = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (photoId != -1) {
            String[] selectionArgs = { ContactsContract.CommonDataKinds.Photo.PHOTO };
            Uri photoPredicate = ContentUris.withAppendedId(
                    ContactsContract.Data.CONTENT_URI, photoId);
            // Reads the PHOTO column of the Data row with this id as a blob from the first result
            // row.
            byte[] photoBytes = Utility.queryFirstRowColumn(context,
                    photoPredicate, selectionArgs, null, null, null, 0, null, Cursor::getBlob);
            if (photoBytes != null) {
                Bitmap bitmap = null;
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The first decode only fills outWidth and outHeight, so the image's size is
                    // known before full memory is allocated.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, opts);
                    int sampleSize = 1;
                    // The sample size is the larger of the floored height and width ratios. A
                    // 200x300 photo requested at 100x100 gives ratios 3 and 2, so 3 is used.
                    if (opts.outHeight > request.height || opts.outWidth > request.width) {
                        sampleSize = (int) Math.floor((float) opts.outHeight / (float) request.height);
                        int widthSample = (int) Math.floor((float) opts.outWidth / (float) request.width);
                        if (sampleSize < widthSample) {
                            sampleSize = widthSample;
                        }
                    }
                    opts.inSampleSize = sampleSize;
                    opts.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, opts);
                    if (bitmap == null) {
                        return avatar;
                    }
                    // Builds a fixed 46x46 header image from the decoded photo. The decoded bitmap
                    // is recycled afterwards because only the header is returned.
                    avatar = ContactHeaderUtils.createContactHeaderDrawable(context.getResources(),
                            46, 46, bitmap, null, 0);
                    bitmap.recycle();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // Fall back to the decoded photo, if any
                    avatar = bitmap;
                }
            }
        }
        return avatar;
    }

    /**
     * Carries the target width and height that loadAvatar uses to choose the sample size.
     */
    private class LoadRequest {
        String address;
        int width;
        int height;

        private LoadRequest(String address, int width, int height) {
            this.address = address;
            this.width = width;
            this.height = height;
        }
    }
}
