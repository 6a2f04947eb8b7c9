/*
 * Singleton over a private SharedPreferences file named by SP. The instance is built eagerly when
 * the class loads, using MsAuthProvider.context, so that context must be set before SpUtil is
 * first used. save stores only String, Boolean and Integer values.
 */
package com.velberia.mail.graph.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velberia.mail.graph.MsAuthProvider;

public class SpUtil {

    private static final String SP = "GraphSharedPreference";


    public static Context context = null;
    /**
     * Because of eager creation, the lazy branch in getInstace runs only while this field is null.
     */
    private static volatile SpUtil instace = new SpUtil();

    private SharedPreferences mSp = null;

    private SpUtil() {
        context = MsAuthProvider.context;
        // A null MsAuthProvider.context at this point makes getSharedPreferences throw, which
        // fails class loading.
        mSp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
    }

    public static SpUtil getInstace() {
        if (instace == null) {
            synchronized (SpUtil.class) {
                if (instace == null) {
                    if (context == null) {
                        context = MsAuthProvider.context;
                    }
                    instace = new SpUtil();
                }
            }
        }
        return instace;
    }

    /**
     * Values of any other type, such as Long or null, are not stored; commit writes synchronously
     * before returning.
     */
    public void save(String key, Object value) {
        if (value instanceof String) {
            mSp.edit().putString(key, (String) value).commit();
        } else if (value instanceof Boolean) {
            mSp.edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof Integer) {
            mSp.edit().putInt(key, (Integer) value).commit();
        }

    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);

    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }


}
