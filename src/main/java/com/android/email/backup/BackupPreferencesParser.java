/*
 * Turns the email app's reading and reply settings into a versioned JSON string for backup, and
 * applies such a string back onto Preferences on restore. serializePreferences writes a version
 * field and each setting. It also adds the calendar color of the account returned by
 * AmazonCalendarUtils.getAmazonAccount, when that account exists. deserializePreferences applies
 * values only when the stored version matches, then commits them in one step. A JSONException on
 * either side is logged: backup then yields null, and restore skips the commit.
 */
package com.android.email.backup;

import android.accounts.Account;
import android.content.Context;
import android.test.suitebuilder.annotation.SmallTest;
import android.util.Log;

import com.amazon.pim.calendar.AmazonCalendarUtils;
import com.amazon.pim.logging.Logging;
import com.amazon.pim.sync.calendar.CalendarManager;
import com.android.email.Preferences;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles backing up and restoring email preferences
 */
public class BackupPreferencesParser {
    private static final String TAG = BackupPreferencesParser.class.getSimpleName();

    private static final String VERSION = "version";
    /**
     * Written into every backup, and restore ignores any payload whose version differs, so
     * changing what a key means calls for raising this number.
     */
    private static final int CURRENT_VERSION = 1;

    @SmallTest
    public static String serializePreferences(Context context) {
        // Stays null when a JSONException is thrown; EmailBackupHelper then writes no preferences
        // entity.
        String preferences = null;
        Preferences savedPreferences = Preferences.getPreferences(context);

        try {
            JSONObject json = new JSONObject();
            json.put(VERSION, CURRENT_VERSION);
            json.put("textZoom", savedPreferences.getTextZoom(context));
            json.put("autoShowPictures", savedPreferences.getAutoShowPictures());
            json.put("backgroundAttachments", savedPreferences
                    .getBackgroundAttachments());
            json.put("includeOriginalMessageInReplies", savedPreferences
                    .getIncludeOriginalMessage());
            json.put("autoAdvance", savedPreferences.getAutoAdvanceDirection());
            json.put("text_formatting_control", savedPreferences.getRichTextFormatting());
            json.put("conversationView", savedPreferences.isConversationView());
            json.put("conversationIncludeSentDrafts", savedPreferences
                    .shouldConversationIncludeSentDrafts());

            Log.d(TAG, "Attempting to backup Amazon calendar color");
            // The calendar color key is written only when an account is found; otherwise it is
            // omitted and restore skips the color step.
            Account amazonAccount = AmazonCalendarUtils.getAmazonAccount(context);
            if (amazonAccount != null) {
                String serializedCalColor = CalendarManager.Colors.serialize(context
                        .getContentResolver(), amazonAccount.name, amazonAccount.type);
                json.put("amazonCalendarColor", serializedCalColor);
                Log.d(TAG, "Backed up Amazon calendar color");
            }

            preferences = json.toString();
        } catch (JSONException e) {
            Logging.exception(TAG, e, "JSON exception");
        }

        return preferences;
    }

    @SmallTest
    public static void deserializePreferences(Context context, String jsonString) {
        Preferences preferences = Preferences.getPreferences(context);
        try {
            JSONObject json = new JSONObject(jsonString);
            // A missing version reads as 0, which never equals CURRENT_VERSION, so data without a
            // version is rejected.
            int version = json.optInt(VERSION, 0);
            if (version == CURRENT_VERSION) {
                // optInt and optBoolean return 0 or false for missing keys, so an absent setting
                // overwrites the current value with that default.
                preferences.setTextZoom(json.optInt("textZoom"));
                preferences.setAutoShowPictures(json.optBoolean("autoShowPictures"));
                preferences.setBackgroundAttachments(json
                        .optBoolean("backgroundAttachments"));
                preferences.setIncludeOriginalMessage(json
                        .optBoolean("includeOriginalMessageInReplies"));
                preferences.setAutoAdvanceDirection(json.optInt("autoAdvance"));
                preferences.setRichTextFormatting(json
                        .optBoolean("text_formatting_control"));
                preferences.setConversationViewPreference(json
                        .optBoolean("conversationView"));
                // Unlike the keys above, a missing value here keeps the current setting instead of
                // falling back to false.
                preferences.setConversationIncludeSentDrafts(json.optBoolean(
                        "conversationIncludeSentDrafts", preferences
                                .shouldConversationIncludeSentDrafts()));

                Log.d(TAG, "Attempting to restore Amazon calendar color");
                if (json.has("amazonCalendarColor")) {
                    Map<String, Integer> calendarColors = CalendarManager.Colors
                            .deserialize(json.optString("amazonCalendarColor"));
                    Iterator<Map.Entry<String, Integer>> iterator = calendarColors.entrySet().iterator();
                    // Only one entry is applied, the first the iterator yields; any further
                    // calendar entries in the map are ignored.
                    if (iterator.hasNext()) {
                        Map.Entry<String, Integer> entry = iterator.next();
                        String id = entry.getKey();
                        int color = entry.getValue();

                        Account amazonAccount = AmazonCalendarUtils.getAmazonAccount(context);
                        if (amazonAccount != null) {
                            CalendarManager.Colors.update(context, amazonAccount, id, color);
                        }
                        // The color is saved to preferences whether or not the account exists on
                        // this device.
                        preferences.setAmazonCalendarColor(color);

                        Log.d(TAG, "Restored Amazon calendar color");
                    }
                }
                // The setters above are persisted by this one commit; a JSONException thrown
                // earlier skips it.
                preferences.commit();
            } else {
                Logging.warn(TAG, new String[]{"Version not recognized"});
            }
        } catch (JSONException e) {
            Logging.exception(TAG, e, "JSON exception");
        }
    }

}
