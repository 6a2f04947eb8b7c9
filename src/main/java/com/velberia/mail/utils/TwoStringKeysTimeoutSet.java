/*
 * Records pairs of string keys, grouped by the first key, with the time each pair was added. A
 * pair counts as present only while its age is within the timeout. Lookups check the age but leave
 * expired pairs in place. validate removes expired pairs and drops groups that end up empty.
 */
package com.velberia.mail.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 *
 *  具有超时功能的Set集合类:
 *  查询时会判断是否匹配以及是否超时
 *
 */

public class TwoStringKeysTimeoutSet {

    /* key1Map结果如下结构:
        { "key1":
            {
                "key2":  timestamp1  // 添加时间
                "key2_1" timestamp2  // 添加时间
                ...
            }
        }
    */
    private HashMap<String, HashMap<String, Long>> key1Map = new HashMap<String, HashMap<String, Long>>();
    /**
     * In milliseconds, since ages are measured with System.currentTimeMillis().
     */
    private long timeout = 0L;

    public TwoStringKeysTimeoutSet(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Counts first-key groups, not pairs; groups emptied by remove or clear still count until
     * validate drops them.
     */
    public int size() {
        return key1Map.size();
    }

    public void add(String key1, String key2) {
        HashMap<String, Long> map = key1Map.get(key1);
        if( map == null ) {
            map = new HashMap<String, Long>();
            key1Map.put(key1, map);
        }
        // Adding an existing pair again resets its time and so extends its life.
        map.put(key2, System.currentTimeMillis());
    }

    public void remove(String key1, String key2) {
        HashMap<String, Long> map = key1Map.get(key1);
        if( map != null ) {
            map.remove(key2);
        }
    }

    public void validate() {
        // iterate over a copy, validate(key1) may remove entries from key1Map
        for(String key1 : new HashSet<String>(key1Map.keySet()) ) {
            validate(key1);
        }
    }

    /**
     * Gathers expired keys first and removes them afterwards, because removing from the map while
     * iterating its key set would throw ConcurrentModificationException.
     */
    public void validate(String key1) {
        HashMap<String, Long> map = key1Map.get(key1);
        if( map != null ) {
            Set<String> keys = map.keySet();
            Set<String> outTimeKeys = new HashSet<String>();
            for(String key : keys ) {
                Long timestamp = map.get(key);
                // With a timeout of 1000, a pair added at time 0 is kept at 1000 and removed from
                // 1001 on.
                if( timestamp != null && (System.currentTimeMillis() - timestamp) > timeout ) {
                    // 列入待清理的队列中
                    outTimeKeys.add(key);
                }
            }
            // 清理超时记录
            for(String outTimeKey : outTimeKeys) {
                map.remove(outTimeKey);
            }

            if(map.isEmpty()) {
                key1Map.remove(key1);
            }
        }
    }

    /**
     * Empties each group but keeps its first key, so size() is unchanged until validate removes
     * the empty groups.
     */
    public void clear() {
        for(String key1 : key1Map.keySet()) {
            HashMap<String, Long> map = key1Map.get(key1);
            if( map != null ) {
                map.clear();
            }
        }
    }

    public boolean contains(String key1, String key2) {
        HashMap<String, Long> map = key1Map.get(key1);
        if( map != null ) {
            Long timestamp = map.get(key2);
            if( timestamp != null ) {
                // Follows the same rule as validate, so an age equal to the timeout still counts
                // as present.
                return (System.currentTimeMillis() - timestamp) <= timeout;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
