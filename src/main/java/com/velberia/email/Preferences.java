package com.velberia.email;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The WPS build's general mail settings (confirmations, auto-advance, pictures, contacts, spam
 * shield, the search keywords), kept in the "AndroidMail.Main" shared preferences. Written from
 * its callers: the settings screens write each value and the list, reading and compose code read
 * it back.
 */
public class Preferences {

    private static final String PREFERENCES_FILE = "AndroidMail.Main";
    private static final String CONFIRM_DELETE = "confirm_delete";
    private static final String CONFIRM_SEND = "confirm_send";
    private static final String AUTO_ADVANCE_DIRECTION = "autoAdvance";
    private static final String LOAD_PICTURE = "load_picture";
    private static final String CONTACT_ADD_OPTIONS = "contact_add_options";
    private static final String SPAM_SHIELD = "spam_shield";
    private static final String DELETE_MESSAGE_DIALOG = "delete_message_dialog";
    private static final String EMAIL_SLIDE_SWITCH = "email_slide_switch";
    private static final String RESTART_CONVERSATION_TIME = "restart_conversation_time";
    private static final String DEFAULT_ATTACHMENT_MODE = "default_attachment_mode";
    private static final String KEYWORD = "search_keyword";

    private static Preferences sPreferences;

    private final SharedPreferences mSharedPreferences;

    private Preferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getPreferences(Context context) {
        if (sPreferences == null) {
            sPreferences = new Preferences(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sPreferences;
    }

    public boolean getConfirmDelete() {
        return mSharedPreferences.getBoolean(CONFIRM_DELETE, false);
    }

    public void setConfirmDelete(boolean set) {
        mSharedPreferences.edit().putBoolean(CONFIRM_DELETE, set).apply();
    }

    public boolean getConfirmSend() {
        return mSharedPreferences.getBoolean(CONFIRM_SEND, false);
    }

    public void setConfirmSend(boolean set) {
        mSharedPreferences.edit().putBoolean(CONFIRM_SEND, set).apply();
    }

    /** The index of the chosen entry of the auto-advance list. */
    public int getAutoAdvanceDirection() {
        return mSharedPreferences.getInt(AUTO_ADVANCE_DIRECTION, 0);
    }

    public void setAutoAdvanceDirection(int direction) {
        mSharedPreferences.edit().putInt(AUTO_ADVANCE_DIRECTION, direction).apply();
    }

    public boolean isLoadPicture() {
        return mSharedPreferences.getBoolean(LOAD_PICTURE, true);
    }

    public void setLoadPicture(boolean load) {
        mSharedPreferences.edit().putBoolean(LOAD_PICTURE, load).apply();
    }

    /** The index of the chosen entry of the contact-add options list. */
    public int getContactAddOptions() {
        return mSharedPreferences.getInt(CONTACT_ADD_OPTIONS, 0);
    }

    public void setContactAddOptions(int option) {
        mSharedPreferences.edit().putInt(CONTACT_ADD_OPTIONS, option).apply();
    }

    public boolean isSpamShield() {
        return mSharedPreferences.getBoolean(SPAM_SHIELD, false);
    }

    public void setSpamShield(boolean enabled) {
        mSharedPreferences.edit().putBoolean(SPAM_SHIELD, enabled).apply();
    }

    /** Whether a delete asks first (the delete-message dialog setting). */
    public boolean isOpenDeleteMessage() {
        return mSharedPreferences.getBoolean(DELETE_MESSAGE_DIALOG, false);
    }

    public void setDeleteMessageDialog(boolean open) {
        mSharedPreferences.edit().putBoolean(DELETE_MESSAGE_DIALOG, open).apply();
    }

    public boolean isEmailSlideOpen() {
        return mSharedPreferences.getBoolean(EMAIL_SLIDE_SWITCH, true);
    }

    public void setEmailSlideSwitch(boolean open) {
        mSharedPreferences.edit().putBoolean(EMAIL_SLIDE_SWITCH, open).apply();
    }

    /** The restart interval, as the entry value string of its list (null until one is chosen). */
    public String getRestartConversationTime() {
        return mSharedPreferences.getString(RESTART_CONVERSATION_TIME, null);
    }

    public void setRestartConversationTime(String time) {
        mSharedPreferences.edit().putString(RESTART_CONVERSATION_TIME, time).apply();
    }

    public void setDefaultAttachmentMode(boolean open) {
        mSharedPreferences.edit().putBoolean(DEFAULT_ATTACHMENT_MODE, open).apply();
    }

    /** The search keywords, as the JSON array of strings that the search list writes. */
    public String getKeyword() {
        return mSharedPreferences.getString(KEYWORD, null);
    }

    public void setKeyword(String keyword) {
        mSharedPreferences.edit().putString(KEYWORD, keyword).apply();
    }
}
