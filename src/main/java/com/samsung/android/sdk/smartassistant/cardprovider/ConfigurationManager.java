package com.samsung.android.sdk.smartassistant.cardprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.smartassistant.NotificationDescriptor;
import com.samsung.android.sdk.smartassistant.util.DataConverter;

/**
 * This class provides a method for CardProvider to register itself as available card plugin
 * It also provides a method to register a new card name that they want to post
 */
public class ConfigurationManager implements NotificationDescriptor {
    private static final String TAG = ConfigurationManager.class.getName();

    private static ConfigurationManager mInstance = null;

    private Context mContext = null;
    private ContentResolver mContentResolver = null;
    private String mPackageName = null;

    /**
     * Fields are filled in by getInstance, not by the constructor.
     */
    private ConfigurationManager() {
    }

    /**
     * Creates an instance of ConfigurationManager.
     *
     * @param context The Context to use for the operation. The must not be null.
     * @return An instance of ConfigurationManager. should not be null.
     */
    static public ConfigurationManager getInstance(Context context) {

        // Logged on every call, before the singleton check.
        Log.d("SA Version", "CardProvider Library : 8");

        // Only the first Context is kept. Later calls return the same instance and ignore their
        // argument.
        if (mInstance == null) {
            mInstance = new ConfigurationManager();
            mInstance.mContext = context;
            mInstance.mContentResolver = context.getContentResolver();
            mInstance.mPackageName = context.getPackageName();
        }

        return mInstance;
    }

    /**
     * Registers the CardProvider as a card plugin.
     *
     * @param intent The Intent you use to open your provider's cardplugin setting ui
     * @return true for successfully registered, false if it failed to register.
     */
    public boolean registerCardProvider(Intent intent) {
        // The outcome is always stored as the registration flag that CardManager and
        // registerCardName check. A failed attempt therefore clears an earlier successful
        // registration.
        boolean bResult = true;

        String where = "package_name=?";
        String[] whereArgs = {
                mPackageName
        };

        String[] projection = {
                "package_name"
        };

        Cursor c = null;
        try {
            c = mContentResolver.query(CardProviderContract.Provider.CONTENT_URI, projection, where, whereArgs, null);

        } catch (IllegalArgumentException e) {
            if (c != null) {
                c.close();
            }
            bResult = false;
            setRegistered(bResult);
            return bResult;
        }

        // If a row for this package already exists, only its setting_action is replaced. Otherwise
        // a new provider row is inserted.
        if (c != null && c.getCount() > 0) {
            ContentValues cv = new ContentValues();
            cv.put("setting_action", DataConverter.getBytesFromIntent(intent));
            try {
                int result = mContentResolver.update(CardProviderContract.Provider.CONTENT_URI, cv, where, whereArgs);
                // Zero updated rows counts as failure.
                if (result == 0) {
                    Log.e(TAG, "Provider was not registered");
                    bResult = false;
                }
            } catch (IllegalArgumentException e) {
                bResult = false;
            }
        } else {
            ContentValues cv = new ContentValues();
            cv.put("package_name", mPackageName);
            cv.put("setting_action", DataConverter.getBytesFromIntent(intent));

            try {
                Uri uri = null;

                uri = mContentResolver.insert(CardProviderContract.Provider.CONTENT_URI, cv);

                if (uri == null) {
                    Log.e(TAG, "Provider was not registered");
                    bResult = false;
                }
            } catch (IllegalArgumentException e) {
                bResult = false;
            }
        }

        if (c != null) {
            c.close();
        }

        setRegistered(bResult);

        return bResult;
    }

    /**
     * Registers a new card name.
     *
     * @param cardName The Card name that the CardProvider will use for identifying.
     * @throws CardProviderNotFoundException If the card provider is not registered
     * @throws CardNameNotFoundException     If the card name could not be registered
     */
    public void registerCardName(String cardName)
            throws CardProviderNotFoundException, CardNameNotFoundException {
        if (mContext == null || !isRegistered()) {
            throw new CardProviderNotFoundException("CardProvider is not registered");
        }

        // An empty name is only logged, with no exception. CardNameNotFoundException is thrown
        // only when the insert returns null.
        if (TextUtils.isEmpty(cardName)) {
            Log.d(TAG, "[registerCardType] Invalid argument. cardType is empty.");
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("card_type_key", cardName);
            contentValues.put("provider", mPackageName);

            Uri uri = mContentResolver.insert(CardProviderContract.ProvidedCardType.CONTENT_URI, contentValues);
            if (uri == null) {
                throw new CardNameNotFoundException("Invalid card name : " + cardName);
            }
        }
    }

    private boolean isRegistered() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getBoolean("SmartAssistantCardProviderRegistered", false);
    }

    private void setRegistered(boolean registered) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("SmartAssistantCardProviderRegistered", registered);
        // commit writes synchronously, so isRegistered sees the new value as soon as this returns.
        editor.commit();
    }
}
