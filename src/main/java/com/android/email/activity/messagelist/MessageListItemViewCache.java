/*
 * Keeps a process-wide pool of pre-inflated message list item containers so list rows can be taken
 * without inflating them. createInstance must run first: it stores the themed application context
 * and the inflater, and creates the pool once. buildViewCache then either starts a background
 * build of 15 more views or, when 15 or more already exist, rewinds the read position. getView
 * hands views out in order and never removes them, so after a rewind the same views are returned
 * again.
 */
package com.android.email.activity.messagelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.MessageListItemOuterContainer;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

/**
 * Cache of pre-inflated message list item views.
 */
public class MessageListItemViewCache {

    private static String TAG = "MessageListItemViewCache";

    private static Context sContext;
    private static LayoutInflater sInflater;
    private static ViewCache sQueue;

    public static void createInstance(Context context, LayoutInflater inflater) {
        // Holding the application context keeps the static field from referencing an activity. Its
        // theme is set here before the context is passed to initContainer.
        sContext = context.getApplicationContext();
        sContext.setTheme(R.style.Theme_FullScreenTheme_Light);
        sInflater = inflater;
        // Later calls replace the context and inflater but keep the existing pool.
        if (sQueue == null) {
            sQueue = new ViewCache();
        }
    }

    public static void buildViewCache() {
        if (sQueue != null) {
            if (sQueue.getSize() < 15) {
                Log.d("ActivityManager", "build new queue");
                buildQueue();
            } else {
                sQueue.resetPosition();
            }
        }
    }

    private static void buildQueue() {
        // Inflation runs on another thread, so put can run at the same time as getView; the queue
        // methods are synchronized for that.
        Utility.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    if (sQueue != null) {
                        for (int i = 0; i < 15; i++) {
                            View newView = sInflater.inflate(R.layout.message_list_item_container, null);
                            MessageListItemOuterContainer cont = (MessageListItemOuterContainer)newView;
                            cont.initContainer(sContext, true, 3);
                            sQueue.put(newView);
                        }
                    }
                } catch (Exception e) {
                    // An exception ends the loop, and views already added stay in the pool.
                    e.printStackTrace();
                }
            }
        });
    }

    public static ViewCache getQueueInstance() {
        return sQueue;
    }


    private static class ViewCacheQueue {

        /**
         * Views in inflation order; mPos is the index of the next view getView returns.
         */
        final ArrayList<View> mViewCache = new ArrayList<View>();

        int mPos = 0;

        String mTag;

        public ViewCacheQueue(String tag) {
            mTag = tag;
        }

        public synchronized int getSize() {
            return mViewCache == null ? 0 : mViewCache.size();
        }

        public synchronized void put(View view) {
            mViewCache.add(view);
            Log.d(TAG, mTag + "] new view added to cache, size (" + mViewCache.size() + ")");
        }

        public synchronized View getView() {
            View view = null;

            // Returns null once every cached view has been handed out since the last reset.
            if (mPos >= mViewCache.size()) {
                view = null;
            } else {
                view = mViewCache.get(mPos);
                Log.d(TAG, mTag + "] View at " + mPos + "retrived");
                mPos++;
            }
            return view;
        }

        public synchronized void resetPosition() {
            Log.d(TAG, mTag + "] view position reset");
            mPos = 0;
        }
    }

    /**
     * Public face of the pool; every call goes to a single queue tagged "item".
     */
    public static class ViewCache {

        ViewCacheQueue itemCache;

        public ViewCache() {
            itemCache = new ViewCacheQueue("item");
        }

        public void put(View view) {
            itemCache.put(view);
        }

        public View getView() {
            return itemCache.getView();
        }

        public void resetPosition() {
            itemCache.resetPosition();
        }

        public int getSize() {
            return itemCache == null ? 0 : itemCache.getSize();
        }
    }

}
