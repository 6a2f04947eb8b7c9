/*
 * Keeps a count of registrations from other apps in a private preferences file. OtherProvider adds
 * to and removes from the count, and OtherBroadCaster broadcasts only while it is above zero.
 */
package com.android.email.homecard;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.email.Log;

public class OtherPreferences {

    private SharedPreferences mSharedPreferences;

    private static OtherPreferences sInst;

    public OtherPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences("AndroidMail.Other",
                Context.MODE_PRIVATE);
    }

    /**
     * One process-wide instance, built from the first context passed in; later contexts are
     * ignored.
     */
    public static synchronized OtherPreferences peek(Context context) {
        if (sInst == null) {
            sInst = new OtherPreferences(context);
        }
        return sInst;
    }

    public void validatePackages() {

    }

    public void addRequestingPackage(String packageName) {
        // Only a count is stored, so registering the same package twice adds two.
        int count = mSharedPreferences.getInt("requested_count", 0);
        mSharedPreferences.edit().putInt("requested_count", ++count).commit();
    }

    public void removeRequestingPackage(String packageName) {
        int count = mSharedPreferences.getInt("requested_count", 0);
        count--;
        // Removing more than was added stops at zero rather than going negative.
        if (count < 0) {
            count = 0;
        }
        mSharedPreferences.edit().putInt("requested_count", count).commit();
    }

    public boolean isBroadcastEnabled() {
        int count = mSharedPreferences.getInt("requested_count", 0);

        Log.d("OtherPreferences", count + " pacakge registered ");

        return mSharedPreferences.getInt("requested_count", 0) > 0;
    }

}
