/*
 * Caches contact avatar bitmaps and loads missing ones in the background, delivering results
 * through Callback on the main thread. A load first checks the LruCache, then the set of keys
 * known to have no photo. Otherwise it either joins the callback list of a load already in flight
 * for that key or starts a serial background task. That task looks up the contact, falls back to a
 * generated initials photo, records the outcome, drops its pending entry and posts every waiting
 * callback. clearCache, also triggered by contact changes, wipes all three stores, deferring the
 * wipe until five minutes have passed since the last one.
 */
package com.android.email.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;

import com.android.common.contacts.BaseAvatarUtils;
import com.android.common.contacts.ContactUtils;
import com.android.common.contacts.ContactsListener;
import com.android.email.R;
import com.android.email.activity.ContactStatusLoader;
import com.android.email.activity.UIControllerBase;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for fetching and caching contact photos.
 */
public class AvatarCache implements ContactsListener {

    private static final String TAG = AvatarCache.class.getSimpleName();

    @VisibleForTesting static final AvatarCache sInstance = new AvatarCache();

    /**
     * Capacity is counted in kilobytes because sizeOf returns KB, so 16384 allows about 16 MB of
     * bitmaps.
     */
    private static final int CACHE_SIZE = 16384; // So we get a number of Kb
    /**
     * 300000 ms, five minutes, the minimum spacing clearCache aims for between wipes.
     */
    private static final int AVATAR_CLEAR_CACHE_THRESHOLD = 5 * 60 * 1000;

    /**
     * Created during static initialization of sInstance with the current thread's looper, so that
     * thread must have one; clear-cache runnables run on it.
     */
    private final Handler mHandler = new Handler();
    private final AvatarClearCacheRunnable mClearCacheRunnable = new AvatarClearCacheRunnable();
    /**
     * Maps a cache key to the callbacks waiting on its in-flight load; all access is synchronized
     * on this map.
     */
    private final Map<String, List<Callback>> mPendingTasks =
            new HashMap<String, List<Callback>>();

    /**
     * Starts at 0, so the first clearCache call finds the threshold long exceeded and posts the
     * wipe immediately.
     */
    private long mLastClearTime;

    /** Cache of bitmaps */
    private final LruCache<String, Bitmap> mCache =
            new LruCache<String, Bitmap>(CACHE_SIZE) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Kilobytes rounded down, with a floor of 1 so tiny bitmaps still count; for
                    // example, a 96x96 ARGB_8888 bitmap of 36864 bytes weighs 36.
                    return Math.max(1, value.getByteCount() >> 10);
                }
            };

    /** If there is no image for a contact, we will store email address in this set */
    private final Set<String> mNullSet = Collections.synchronizedSet(new HashSet<String>());

    private AvatarCache() {
    }

    public static AvatarCache getInstance() {
        return sInstance;
    }

    public static void loadAsync(final Context context, Address emailAddress, Callback callback) {
        if (emailAddress != null && callback != null) {
            sInstance.load(context, emailAddress, callback);
        }
    }

    /**
     * Only finds entries whose key equals the given string, and load stores entries under
     * Address.toString(), so callers must pass that form.
     */
    public static Bitmap getAvatarFromCache(String emailAddress) {
        return sInstance.mCache.get(emailAddress);
    }

    private void load(final Context context, final Address emailAddress, Callback callback) {
        final String address = emailAddress.getAddress();
        if (address != null) {
            // The key is the full toString form, while the bare address is used for the contact
            // lookup and passed to callbacks; the same address under two display names is cached
            // twice.
            final String key = emailAddress.toString();
            Bitmap bm = mCache.get(key);
            // A recycled bitmap counts as a miss, so the photo is fetched again unless the key is
            // in the null set.
            if (bm != null && !bm.isRecycled()) {
                performCallback(callback, bm, address);
            } else if (mNullSet.contains(key)) {
                performCallback(callback, null, address);
            } else {
                synchronized (mPendingTasks) {
                    List<Callback> list = mPendingTasks.get(key);
                    if (list != null) {
                        // Request pending but not complete.  Add the callback to wait for completion.
                        list.add(callback);
                    } else {
                        list = new ArrayList<Callback>();
                        list.add(callback);
                        mPendingTasks.put(key, list);
                        final List<Callback> waiting = list;
                        // Request not pending (not already running), so kick one off
                        EmailAsyncTask.runAsyncSerial(new Runnable() {
                            @Override
                            public void run() {
                                final ContactStatusLoader.Result result =
                                    ContactStatusLoader.getContactInfo(context, address, true);
                                Bitmap photo = result.mPhoto;
                                if (photo == null) {
                                    // The null set is filled only when both the contact photo and
                                    // the generated photo are null.
                                    photo = buildFakePhoto(context, emailAddress);
                                }
                                if (photo == null) {
                                    // Nothing for this contact, don't fetch data for it
                                    // anymore from now on.
                                    mNullSet.add(key);
                                } else {
                                    mCache.put(key, photo);
                                }

                                // Remove mPendingTasks entries for this pending task and run
                                // callbacks for all entries
                                synchronized (mPendingTasks) {
                                    // Removing under the lock means a caller arriving afterwards
                                    // starts from the cache instead of joining a finished list.
                                    // The entry may be gone or replaced if clearCache emptied
                                    // the map meanwhile; only this task's own list is removed,
                                    // and its callbacks still run.
                                    if (mPendingTasks.get(key) == waiting) {
                                        mPendingTasks.remove(key);
                                    }
                                    // Runs even when photo is null, so each waiter hears back
                                    // exactly once.
                                    performCallbacks(waiting, photo, address);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private Bitmap buildFakePhoto(final Context context, final Address emailAddress) {
        final Resources res = context.getResources();
        int size = res.getDimensionPixelSize(R.dimen.no_contact_width);
        int textSize = res.getDimensionPixelSize(R.dimen.no_contact_text_size);
        return BaseAvatarUtils.buildFakePhoto(context, ContactUtils.getInstance().getInitials(
                emailAddress.getPersonal() != null ? emailAddress.getPersonal() : emailAddress.getAddress()), size);
    }

    private void performCallback(final Callback callback, final Bitmap bm,
            final String address) {
        // Posted even on a cache hit, so onLoaded never runs inside the loadAsync call itself.
        Utility.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(bm, address);
            }
        });
    }

    private void performCallbacks(final List<Callback> callbacks, final Bitmap bm,
            final String address) {
        if (callbacks != null) {
            Utility.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The list is no longer reachable from mPendingTasks by now, so no load can
                    // append to it while it is iterated.
                    for (Callback callback : callbacks) {
                        callback.onLoaded(bm, address);
                    }
                }
            });
        }
    }

    public void clearCache() {
        // Example: a wipe 120000 ms ago gives a delay of 300000 - 120000 = 180000 ms.
        final long elapsedFromLastClean = System.currentTimeMillis() - mLastClearTime;
        if (elapsedFromLastClean > AVATAR_CLEAR_CACHE_THRESHOLD) {
            mHandler.post(mClearCacheRunnable);
        } else {
            // Removing first collapses repeated calls inside the window into a single pending
            // wipe.
            mHandler.removeCallbacks(mClearCacheRunnable);
            mHandler.postDelayed(mClearCacheRunnable,
                    AVATAR_CLEAR_CACHE_THRESHOLD - elapsedFromLastClean);
        }
    }

    @Override
    public void onChanged(Context context) {
        clearCache();
    }

    private class AvatarClearCacheRunnable implements Runnable {

        @Override
        public void run() {
            // Recorded when the wipe actually runs, not when it was requested.
            mLastClearTime = System.currentTimeMillis();
            synchronized (mPendingTasks) {
                // In-flight tasks keep their own list reference, so their callbacks still fire
                // after this.
                mPendingTasks.clear();
            }
            mNullSet.clear();
            mCache.evictAll();
        }
    }

    public interface Callback {
        public void onLoaded(Bitmap avatar, String emailAddress);
    }
}
