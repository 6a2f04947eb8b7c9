/*
 * Static map of tracking values shared by all callers; a repeated key overwrites the earlier
 * value.
 */
package com.sybetro.library.track;

import java.util.HashMap;

public final class TrackWrap<T> {

    private static final HashMap<String, Object> params = new HashMap<>();

    static void put(String k, Object v) {
        params.put(k, v);
    }
}
