/*
 * Keeps quick response text by string key in one process-wide instance. getInstance hands out the
 * instance that the enum constant builds, and put, get, remove and clear pass straight through to
 * its LruCache.
 */
package com.android.email;

import androidx.collection.LruCache;

/**
 * 按键缓存 QuickResponse 内容（LRU，最多 50 条）.
 */
public class QuickReplyCache {
    private LruCache<String,String> cache;


    public static QuickReplyCache getInstance() {
        return Data.cacheOf(Data.INSTANCE);
    }

    public void put(String key, String content){
        this.cache.put(key,content);
    }

    public void clear(){
        this.cache.evictAll();
    }
    /**
     * Returns null when the key is absent or has been evicted.
     */
    public String get(String key){
        return this.cache.get(key);
    }

    public void remove(String key){
        this.cache.remove(key);
    }

    private QuickReplyCache(){
        this.cache = new LruCache<>(50);
    }

    /**
     * The JVM creates INSTANCE once, when Data is first used, so the cache is built on the first
     * getInstance call.
     */
    private enum Data {
        INSTANCE;

        private QuickReplyCache cache;

        Data() {
            this.cache = new QuickReplyCache();
        }

        static QuickReplyCache cacheOf(Data data){
            return data.getCache();
        }


        private QuickReplyCache getCache() {
            return this.cache;
        }
    }
}
