/*
 * Null-safe emptiness check: a null collection counts as empty.
 */
package com.velberia.graph.utils;

import java.util.Collection;

public class CollectionUtils{


    public static boolean isEmpty(Collection<?> c) {
        return c == null ? true : c.isEmpty();
    }








}
