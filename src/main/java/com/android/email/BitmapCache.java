/*
 * Keeps bitmaps in an LRU cache measured in bytes, plus a list of added keys, and tells a callback
 * when a bitmap is evicted for space. containsKey consults that key list, not the cache itself.
 */
package com.android.email;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;

public class BitmapCache<K, V extends Bitmap> extends LruCache<K, V> {
    public interface BitmapRemovedCallBack<K> {
        public void onRemoved(K key);
    }

    private BitmapRemovedCallBack removedCallback;
    private ArrayList<K> keys = new ArrayList<K>();

    public BitmapCache(int maxSize, BitmapRemovedCallBack callBack) {
        super(maxSize);
        this.removedCallback = callBack;
    }

    @Override
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // Only size evictions reach the callback and drop the key; replacements and explicit
        // removals arrive with evicted false.
        if (evicted && oldValue != null) {
            removedCallback.onRemoved(key);
            keys.remove(key);
        }
    }

    public boolean containsKey(K key){
        return keys.contains(key);
    }

    public void addBitmap(K key, V bitmap){
        if (key != null && bitmap != null)
            super.put(key, bitmap);
        if (!keys.contains(key))
            keys.add(key);
    }

    public BitmapCache(Context context, BitmapRemovedCallBack callBack) {
        // One eighth of the app's memory class in bytes, e.g. 64 MB gives 64*1024*1024/8 =
        // 8388608.
        this(((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 8, callBack);
    }

    @Override
    protected int sizeOf(K key, V value) {
        // Byte counts make maxSize a byte budget.
        if (value != null)
          return value.getByteCount();
        else
          return 0;
    }
}
