/*
 * Keyed event bus over LiveData: getInstance returns one shared instance, and getLiveData lazily
 * creates one BusMutableLiveData per key in a static map. Each observer added through observe is
 * marked as having already seen the current value, so it only receives values set after it
 * subscribed. Removing the last observer of a bus deletes that bus from the map, so a later
 * getLiveData for that key returns a fresh bus.
 */
package com.android.emailcommon.utility;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.email.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper around LiveData to allow receiving events
 */
public class LiveDataBus {
    /**
     * There is one bus per key, created lazily. A bus is dropped when its last observer is
     * removed.
     */
    private static Map<String, BusMutableLiveData> liveDataMap = new HashMap<>();

    private static Map getLiveDataMap(){
        return liveDataMap;
    }

    /**
     * Holder class: the instance is created when getInstance first loads it.
     */
    private static class InnerClass {
        private static LiveDataBus instance = new LiveDataBus();

        private static LiveDataBus getInstance() {
            return instance;
        }

    }

    /**
     * @return LivaDataBus
     */
    public static LiveDataBus getInstance() {
        return LiveDataBus.InnerClass.getInstance();
    }

    /**
     * Gets the LiveData for the event key
     *
     * @param key token
     * @param type object type
     * @param <T>    event class
     * @return LiveData
     */
    public <T> BusMutableLiveData<T> getLiveData(String key, Class<T> type) {
        // Later calls with the same key return the same bus, whatever type is passed.
        if (!liveDataMap.containsKey(key)) {
            liveDataMap.put(key, new BusMutableLiveData<>());
        }
        return liveDataMap.get(key);
    }

    public static class BusMutableLiveData<T> extends MutableLiveData {

        /**
         * Reads LiveData's private observer map and finds the wrapper for this observer. It then
         * copies the LiveData's current version into the wrapper's last-seen version, so the
         * pending value counts as already delivered.
         */
        private void restoreLastVersion(@NonNull Observer<T> observer) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            Field field = LiveData.class.getDeclaredField("mObservers");
            field.setAccessible(true);
            // observers of this LiveData
            Object fieldObj = field.get(this);

            Method get = fieldObj.getClass().getDeclaredMethod("get", Object.class);
            get.setAccessible(true);
            Object objObj = get.invoke(fieldObj,
                    observer);

            Object entry = null;
            if (objObj instanceof Map.Entry) {
                entry = ((Map.Entry) objObj).getValue();
            }
            if(entry == null){
                throw new NullPointerException("Wrapper can not be bull!");
            }
            // The last-version field is declared on the wrapper's superclass, so the entry's own
            // class is skipped.
            Class<?> wrapperTypeCls = entry.getClass().getSuperclass();
            if (wrapperTypeCls == null) {
                return;
            }
            Field mLastVersion = wrapperTypeCls.getDeclaredField("mLastVersion");
            if(mLastVersion == null){
                return;
            }
            mLastVersion.setAccessible(true);
            //set mLastVersion
            Field mVersion = LiveData.class.getDeclaredField("mVersion");
            if(mVersion == null){
                return;
            }
            mVersion.setAccessible(true);
            Object mVersionInt = mVersion.get(this);
            mLastVersion.set(entry, mVersionInt);
        }



        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer observer) {
            super.observe(owner, observer);
            try {
                // Reflection failures are swallowed and printed only when logging is on; the
                // observer stays registered and may then get the current value.
                restoreLastVersion(observer);
            } catch (Exception e) {
                if (LogUtils.isLogEnabled()) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void removeObserver(@NonNull Observer observer) {
            super.removeObserver(observer);
            LogUtils.debug("LiveDataBus", "LiveDatas size : " + getLiveDataMap().size());
            // Only this bus is dropped, and only once no observer is left on it.
            if (!hasObservers()) {
                // values().remove drops the first map entry whose value equals this bus.
                getLiveDataMap().values().remove(this);
            }
        }
    }

    private LiveDataBus() {
    }
}
