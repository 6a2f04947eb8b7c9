/*
 * Keeps the mail translation settings in one private preferences file, behind a single lazily
 * created instance. Source languages are stored per message under the message id as text, so the
 * keys come and go as mails are checked and left. Target languages for reading and for editing
 * mail fall back to defaults from LocaleHelper. The file also holds the switch, warning and popup
 * flags and a count and time. Every setter writes through the same shared Editor and calls apply()
 * at once.
 */
package com.huawei.aitranslation;

import android.content.Context;
import android.content.SharedPreferences;

public class TranslationPrefs {

    public static final class PreferenceKeys {
    }

    private static TranslationPrefs sInstance;

    private final Context mContext;

    private final SharedPreferences mSharedPreferences;

    private final SharedPreferences.Editor mEditor;

    private TranslationPrefs(Context context) {
        // Only the application context is kept, so the single instance never holds on to an
        // activity.
        mContext = context.getApplicationContext();
        mSharedPreferences = context.getSharedPreferences("Ai_Translate", Context.MODE_PRIVATE);
        // One Editor serves every setter; each setter applies its own change at once, so none
        // depends on a later commit.
        mEditor = mSharedPreferences.edit();
    }


    /**
     * Get the single instance
     *
     * @param context context
     * @return instance of {@link TranslationPrefs} class
     */
    public static synchronized TranslationPrefs get(Context context) {
        // Only the first caller's context is used; contexts passed on later calls are ignored.
        if (sInstance == null) {
            sInstance = new TranslationPrefs(context);
        }
        return sInstance;
    }

    public void setSrcLanguageWhenCheckMail(long messageId, String language) {
        mEditor.putString(String.valueOf(messageId), language).apply();
    }

    public String getSrcLanguageWhenReply(long messageId) {
        // Returns "" when nothing is stored for the message, for example after
        // removeSrcLanguageWhenExitMail has run for that id.
        return mSharedPreferences.getString(String.valueOf(messageId), "");
    }

    public void removeSrcLanguageWhenExitMail(long messageId) {
        mEditor.remove(String.valueOf(messageId)).apply();
    }

    public void setTargetLanguageForCheckMail(String language) {
        mEditor.putString("check_mail_target_language", language).apply();
    }

    public String getTargetLanguageForCheckMail() {
        // The false argument asks LocaleHelper for the default target used when reading mail; the
        // edit-mail getter passes true.
        return mSharedPreferences
                .getString("check_mail_target_language", LocaleHelper.getDefaultTargetLanguage(false));
    }

    public void setTargetLanguageForEditMail(String language) {
        mEditor.putString("edit_mail_target_language", language).apply();
    }

    public String getTargetLanguageForEditMail() {
        return mSharedPreferences
                .getString("edit_mail_target_language", LocaleHelper.getDefaultTargetLanguage(true));
    }

    public boolean shouldNotifyTranslateWarning() {
        // Defaults to true when never set; it returns whatever value
        // setNoLongerNotifyTranslateWarning last stored under the same key.
        return mSharedPreferences.getBoolean("no-longer-notify-translate-warning", true);
    }

    public void setNoLongerNotifyTranslateWarning(boolean enable) {
        mEditor.putBoolean("no-longer-notify-translate-warning", enable).apply();
    }

    public boolean getTranslateEnable() {
        // The translation switch counts as on until a false value is stored.
        return mSharedPreferences.getBoolean("translate_switch_enable", true);
    }

    public void setTranslateEnable(boolean bool) {
        mEditor.putBoolean("translate_switch_enable", bool).apply();
    }

    public int getTotalCount() {
        return mSharedPreferences.getInt("translate_total_count", 0);
    }

    public void setTotalCount(int count) {
        mEditor.putInt("translate_total_count", count).apply();
    }

    public long getLastTime() {
        return mSharedPreferences.getLong("translate_last_time", 0);
    }

    public void setLastTime(long longValue) {
        mEditor.putLong("translate_last_time", longValue).apply();
    }

    /**
     * Returns true only while the stored count is 0 and then stores 1, so the first call gives
     * true and every later call gives false.
     */
    public boolean hookShowPop() {
        int times = mSharedPreferences.getInt("translate_tipup_count", 0);
        if (times == 0) {
            mEditor.putInt("translate_tipup_count", times + 1).apply();
            return true;
        } else {
            return false;
        }
    }

}
