/*
 * Loads contact avatar bitmaps off the main thread, keeps them in a memory cache, and hands them
 * to listeners on the main thread. load checks the LRU cache, then the set of keys that failed
 * before, then joins any load already running for the same key. Only the first request for a key
 * queues work on AsyncTask.SERIAL_EXECUTOR, which tries an optional AvatarFactory, then
 * AvatarUtils, crops and rounds the result, and answers every waiting listener. clearCache, also
 * called on contact changes, empties both caches through a Handler, at most once per five-minute
 * window.
 */
package com.android.common.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AvatarCache implements ContactsListener {
    private static final String TAG = AvatarCache.class.getSimpleName();

    /**
     * Minimum gap in milliseconds between two cache clears: 300000 ms is five minutes.
     */
    private static final int AVATAR_CLEAR_CACHE_THRESHOLD = 300000;
    public static final int DEFAULT_AVATAR_WIDTH = 120;

    /**
     * Records the clear time for the throttle in clearCache. Dropping the pending lists means
     * listeners still waiting on a running load are never called, because remove then returns
     * null.
     */
    private class AvatarClearCacheRunnable implements Runnable {
        @Override
        public void run() {
            mLastClearTime = System.currentTimeMillis();
            synchronized (mPendingTasks) {
                mPendingTasks.clear();
            }
            mNullSet.clear();
            mCache.evictAll();
        }
    }

    /**
     * Budget in kilobytes, because sizeOf measures each bitmap in KB: 16 * 1024 = 16384 KB, about
     * 16 MB.
     */
    private static final int CACHE_SIZE = 16 * 1024;
    private static final String SEP = "|";

    private long mLastClearTime;
    private final Handler mHandler = new Handler();
    private final AvatarClearCacheRunnable mClearCacheRunnable = new AvatarClearCacheRunnable();

    /**
     * Single shared instance that every static entry point goes through.
     */
    final static AvatarCache sInstance = new AvatarCache();
    private static final Handler sMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps a key to the listeners waiting on its running load. A key that is present means a load
     * is already queued. Reads and writes happen only under this map's own lock.
     */
    private final Map<String, List<OnLoadedListener>> mPendingTasks =
            new HashMap<String, List<OnLoadedListener>>();

    private static final Configuration sDefaultConfiguration = new Configuration();

    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Shifting right by 10 turns bytes into whole kilobytes. A 120x120 ARGB_8888 bitmap is
            // 57600 bytes, so it counts as 56. Bitmaps under 1 KB count as 1, so every entry uses
            // some budget.
            final int size = value.getByteCount() >> 10;
            return size != 0 ? size : 1;
        }
    };

    /**
     * Keys whose last load gave no bitmap. The set is synchronized because the executor thread
     * adds to it while callers read it.
     */
    private final Set<String> mNullSet = Collections.synchronizedSet(new HashSet<String>());

    private static final AvatarUtils sAvatarUtils = new AvatarUtils();

    private AvatarCache() {
    }

    public static AvatarCache getInstance() {
        return sInstance;
    }

    public static void loadAsync(Context context, String selfId, String lookup,
            boolean isVip, Configuration configuration, OnLoadedListener callback) {
        loadAsync(context, selfId, lookup, isVip, configuration, callback, null);
    }

    /**
     * Returns without any callback when selfId or callback is null. A null configuration becomes
     * the default: 120 pixels wide, no rounding.
     */
    public static void loadAsync(final Context context, String selfId, String lookup,
            boolean isVip, Configuration configuration, OnLoadedListener callback,
            AvatarFactory factory) {
        if (selfId == null || callback == null) {
            return;
        }
        if (configuration == null) {
            configuration = sDefaultConfiguration;
        }
        sInstance.load(context, selfId, lookup, isVip, configuration, callback, factory);
    }

    /**
     * Only looks in the memory cache and never starts a load. A bitmap that has been recycled is
     * reported as null.
     */
    public static Bitmap getAvatarFromCache(String selfId, String lookKey,
            boolean isVip, Configuration configuration) {
        if (configuration == null) {
            configuration = sDefaultConfiguration;
        }
        final String key = composeKey(selfId, lookKey, isVip, configuration);
        Bitmap bm = sInstance.mCache.get(key);
        if (bm == null || bm.isRecycled()) {
            bm = null;
        }
        return bm;
    }

    /**
     * With selfId "a", lookKey "b", VIP false and the default configuration, the key is
     * "a|b|7864320.0|false". That is because the configuration string is Float.toString((120 <<
     * 16) + 0).
     */
    private static final String composeKey(String selfId,
            String lookKey, boolean isVip, Configuration configuration) {
        return new StringBuilder().append(selfId)
                .append(SEP).append(lookKey)
                .append(SEP).append(configuration.toString())
                .append(SEP).append(isVip)
                .toString();
    }

    private void load(final Context context, final String from, final String lookKey,
            final boolean isVip, final Configuration config, final OnLoadedListener callback,
            final AvatarFactory factory) {
        if (from == null) {
            return;
        }

        // The order is: cache hit, then known failure, then join or queue. Even on a hit the
        // listener runs later, through a post to the main thread.
        final String key = composeKey(from, lookKey, isVip, config);
        final Bitmap bm = mCache.get(key);
        if (bm != null && !bm.isRecycled()) {
            performCallback(callback, bm, from);
            return;
        }
        if (mNullSet.contains(key)) {
            performCallback(callback, null, from);
            return;
        }
        // The lookup and the insert happen under one lock, so each key has at most one loader.
        // Later callers are only appended and get the same result.
        synchronized (mPendingTasks) {
            final List<OnLoadedListener> list = mPendingTasks.get(key);
            if (list != null) {
                list.add(callback);
                return;
            }
            final List<OnLoadedListener> newList = new ArrayList<OnLoadedListener>();
            newList.add(callback);
            mPendingTasks.put(key, newList);
            // The serial executor runs queued loads one at a time, in the order they were
            // submitted.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap photo = null;
                    if (factory != null) {
                        photo = factory.getAvatar(context, from, lookKey, config);
                    }
                    if (photo == null) {
                        // Skips the cache check because load has just missed the cache for this
                        // key.
                        photo = loadSync(context, from, lookKey, isVip, config, false);
                    }
                    if (photo == null) {
                        // The failure is remembered, so this key is not loaded again until a clear.
                        mNullSet.add(key);
                    } else {
                        // The cached bitmap is a new cropped and rounded copy. The bitmap that was
                        // loaded, including one returned by the factory, is recycled, so the
                        // factory must not keep using it.
                        photo = getRoundedChipCornerBitmap(photo, config);
                        mCache.put(key, photo);
                    }
                    // The list is removed under the lock, so a request that arrives after this
                    // either hits the cache or starts a new load.
                    synchronized (mPendingTasks) {
                        performCallbacks(mPendingTasks.remove(key), photo, from);
                    }
                }
            });

        }
    }

    public static Bitmap loadSync(Context context, String from, String lookKey, boolean isVip,
            Configuration configuration, boolean checkCache) {
        return loadSync(context, from, lookKey, isVip, configuration, null, checkCache);
    }

    /**
     * Runs on the calling thread. Unlike load, the result is neither cropped nor rounded nor
     * stored in the cache.
     */
    public static Bitmap loadSync(Context context, String selfId, String lookKey,
            boolean isVip, Configuration configuration, AvatarFactory factory, boolean checkCache) {
        Bitmap photo = null;
        if (checkCache) {
            photo = getAvatarFromCache(selfId, lookKey, isVip, configuration);
        }
        if (photo == null) {
            photo = sAvatarUtils.getAvatar(
                    context, selfId, lookKey, configuration.getAvatarWidth(), isVip);
        }
        return photo;
    }

    private void performCallback(final OnLoadedListener callback,
            final Bitmap bm, final String from) {
        // Posting to the main looper makes listeners run on the UI thread, whatever thread called
        // load.
        sMainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                callback.onLoaded(bm, from);
            }
            
        });
    }

    private void performCallbacks(final List<OnLoadedListener> callbacks,
            final Bitmap bm, final String from) {
        // One post delivers to all listeners. A null list, left when a clear ran in between, posts
        // nothing.
        if (callbacks != null) {
            sMainThreadHandler.post(new Runnable() {

                @Override
                public void run() {
                    for (OnLoadedListener callback : callbacks) {
                        callback.onLoaded(bm, from);
                    }
                }
                
            });
        }
    }

    /**
     * mLastClearTime starts at 0, so the first call clears at once. If the last clear was 100000
     * ms ago, any scheduled clear is removed and a new one is posted 200000 ms later, so repeated
     * calls within the window collapse into one clear.
     */
    public void clearCache(){
        long diff = System.currentTimeMillis() - mLastClearTime;
        if (diff > AVATAR_CLEAR_CACHE_THRESHOLD) {
            mHandler.post(mClearCacheRunnable);
        } else {
            mHandler.removeCallbacks(mClearCacheRunnable);
            mHandler.postDelayed(mClearCacheRunnable, AVATAR_CLEAR_CACHE_THRESHOLD - diff);
        }
    }

    public static interface OnLoadedListener {
        void onLoaded(Bitmap bitmap, String from);
    }

    public interface AvatarFactory {
        Bitmap getAvatar(Context context, String from, String lookup, Configuration config);
    }

    @Override
    public void onChanged(Context context) {
        // A change to contacts may change avatars, so the cached ones are dropped, subject to the
        // throttle.
        clearCache();
    }

    /**
     * Center-crops the source to a square and scales it into a square chipHeight pixels on a side.
     * For a 200x100 source, src.left = (200 - 100) / 2 = 50 and src.right = 150. A width of 0
     * returns the input untouched; otherwise the input is recycled.
     */
    private static Bitmap getRoundedChipCornerBitmap(Bitmap bitmap, Configuration configuration) {
        final int chipHeight = configuration.getAvatarWidth();
        if (chipHeight == 0) {
            return bitmap;
        }
        final Bitmap output = Bitmap.createBitmap(
                chipHeight, chipHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();

        final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Rect target = new Rect(0, 0, chipHeight, chipHeight);

        if (src.right > src.bottom) {
            src.left = (src.right - src.bottom) / 2;
            src.right = Math.min(src.left + src.bottom, src.right);
        } else if (src.bottom > src.right) {
            src.top = (src.bottom - src.right) / 2;
            src.bottom = Math.min(src.top + src.right, src.bottom);
        }

        final float roundedCornerRadius = configuration.getRoundingRadius();
        if (roundedCornerRadius > 0) {
            final RectF targetF = new RectF(target);
            paint.setAntiAlias(true);
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.FILL);
            // Clears to transparent so pixels outside the rounded mask stay transparent.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(targetF, roundedCornerRadius, roundedCornerRadius, paint);
            if (configuration.getRoundingType() == Configuration.RoundingType.Left) {
                // Square off the right-hand corners so only the left side stays rounded.
                targetF.left += roundedCornerRadius;
                canvas.drawRect(targetF, paint);
            }
            // SRC_IN keeps the photo only where the white mask was drawn, which gives the rounded
            // corners.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(bitmap, src, target, paint);
        bitmap.recycle();
        bitmap = output;
        return bitmap;
    }

    /**
     * The defaults are a 120-pixel width, no rounding and full rounding type; subclasses override
     * the getters. toString packs width and radius into one number for the cache key. For example,
     * width 120 and radius 8 give 7864328.0.
     */
    public static class Configuration {
        public enum RoundingType {
            Full,
            Left,
        }

        public int getAvatarWidth() {
            return DEFAULT_AVATAR_WIDTH;
        }
        public float getRoundingRadius() {
            return 0;
        }
        public RoundingType getRoundingType() {
            return RoundingType.Full;
        }
        @Override
        public String toString() {
            return Float.toString((getAvatarWidth() << 16) + getRoundingRadius());
        }
    }
}
