/*
 * Tracks which folder view the user last picked and decides when the message store should start or
 * stop keeping a marked set of messages cached. cacheControl compares the new folder and filter
 * with the previous ones. Switching into an unread folder, a starred folder or filter value 1
 * calls begin with the matching mode; leaving all three while caching calls end. begin and end
 * keep the caching folder and mode in step, and both can reach clearCacheFlag, which resets the
 * flagCache column on a pool thread. One shared instance holds this state, which isCaching and
 * getFlagCache read back.
 */
package com.norvavio.multiwindow.main.operation;

import android.content.ContentValues;
import android.content.Context;

import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.EmailApplication;
import com.velberia.log.utils.LogUtils;
import com.android.email.providers.Folder;
import com.velberia.mail.utils.ThreadPoolUtil;

/**
 * 邮件缓存控制类
 * 用于指定哪些邮件会被缓存，且缓存到什么时候
 */
public class CacheControl {
    public static final String TAG = CacheControl.class.getSimpleName();

    private Folder mFolder; //正在选择的文件夹
    private int mFilter; //正在选择的文件夹过滤条件
    private Folder mCachingFolder; //正在缓存的文件夹
    private int mFlagCache = CACHE_NONE; //指定服务器缓存哪些邮件

    public static final int CACHE_NONE = 0; //不进行指定缓存
    public static final int CACHE_READ = 1; //未读邮件之前为缓存
    public static final int CACHE_STAR = 2; //星标邮件之前为缓存
    public static final int CACHE_FILTER_UNREAD = 3; //过滤出未读邮件之前为缓存

    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CacheControl sInstance;

    private CacheControl() {
    }

    public static CacheControl getInstance() {
        if (sInstance == null) {
            synchronized (CacheControl.class) {
                if (sInstance == null) {
                    sInstance = new CacheControl();
                }
            }
        }
        return sInstance;
    }

    /**
     * 缓存控制
     * @param folder    被选择的文件夹
     * @param filter    过滤条件
     */
    public void cacheControl(Folder folder, int filter) {
        if (folder == null) {
            return;
        }
        // On the first call mFolder is null, so no mode starts or ends; the call only records the
        // folder and filter to compare against next time.
        if (mFolder != null) {
            // Only transitions count. Moving from an ordinary folder to an unread folder starts
            // CACHE_READ, but picking an unread folder again does nothing because the previous one
            // was already unread. The checks run in this order, so the first matching transition
            // wins.
            if (!mFolder.isUnread() && folder.isUnread()) {
                begin(folder, CACHE_READ);
            } else if (!mFolder.isStarred() && folder.isStarred()) {
                begin(folder, CACHE_STAR);
            } else if (mFilter != 1 && filter == 1) {
                begin(folder, CACHE_FILTER_UNREAD);
            } else if (!folder.isUnread() && !folder.isStarred() && filter != 1 && isCaching()) {
                end();
            }
        }
        mFolder = folder;
        mFilter = filter;
    }

    private void begin(Folder cacheFolder, int flagCache) {
        // Switching to a different folder first clears the flags left by the old one; picking the
        // same folder again keeps them and only updates the mode.
        if (mCachingFolder != null && !mCachingFolder.equals(cacheFolder)) {
            clearCacheFlag(mCachingFolder);
        }
        mFlagCache = flagCache;
        mCachingFolder = cacheFolder;
        LogUtils.d(TAG, "[%s] begin cache", getFlagCacheString(flagCache));
    }

    private void end() {
        LogUtils.d(TAG, "[%s] end cache", getFlagCacheString(mFlagCache));
        clearCacheFlag(mCachingFolder);
        mFlagCache = CACHE_NONE;
        mCachingFolder = null;
    }

    public boolean isCaching() {
        return mFlagCache != CACHE_NONE;
    }

    public int getFlagCache() {
        return mFlagCache;
    }

    private String getFlagCacheString(int flagCache) {
        String flagString;
        if (flagCache == CACHE_READ) {
            flagString = "unread";
        } else if (flagCache == CACHE_STAR) {
            flagString = "star";
        } else if (flagCache == CACHE_FILTER_UNREAD) {
            flagString = "filter-unread";
        } else {
            flagString = "none";
        }
        // Appends the caching folder's id, or -1 when there is none, giving for example "star:12".
        return flagString + ":" + (mCachingFolder == null ? -1 : mCachingFolder.id);
    }

    public void clearCacheFlag(final Folder folder) {
        final Context context = EmailApplication.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }
        ThreadPoolUtil.getCommonThreadPool().execute(() -> {
            LogUtils.d(TAG, "[%d] clear cacheFlag for", folder == null ? -1 : folder.id);
            final ContentValues values = new ContentValues();
            values.put("flagCache", 0);
            // Resets every message row whose flagCache is nonzero, not only rows of the given
            // folder; the folder is used only in the log line.
            context.getContentResolver().update(EmailContent.Message.CONTENT_URI, values, "flagCache!=0", null);
        });
    }

}
