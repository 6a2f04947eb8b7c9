/*
 * Process-wide holder caching one DAO object per interface class, obtained from WpsQueryHelper on
 * first request.
 */
package com.norvavio.multiwindow.dao;

import com.velberia.mail.querylib.WpsQueryHelper;

import java.util.HashMap;
import java.util.Map;

public class DaoManager {
    private Map<Class, Object> daoMap = new HashMap<>();

    private static class DaoManagerHandler {
        private static final DaoManager instance = new DaoManager();
    }

    public static DaoManager getInstance() {
        return DaoManagerHandler.instance;
    }

    private DaoManager() {}

    /**
     * Synchronized because the plain HashMap is shared by all callers of the singleton.
     */
    public synchronized <T> T getDao (Class<T> mClass) {
        Object object = null;
        if (mClass == null) {
            return null;
        }
        object = daoMap.get(mClass);
        if (object == null) {
            object = WpsQueryHelper.getQueryDao(mClass);
            // A null from the helper is stored too, but get still yields null for it, so the
            // helper is asked again on each later call.
            daoMap.put(mClass, object);
        }

        if (object == null) {
            return null;
        }

        return (T) object;
    }
}
