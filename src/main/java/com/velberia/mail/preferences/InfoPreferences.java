/*
 * Keeps the news-sharing feature's settings and cached server strings in one private
 * SharedPreferences file, reached through a single lazily created instance. Callers get that
 * instance from getInstance, then use matching setter and getter pairs, each tied to one key. When
 * nothing is stored, a getter returns its default: null for strings, 0 for times, and false for
 * flags except the first-shown flag, which defaults to true. Every setter uses apply(), so later
 * reads in this process see the value before the disk write finishes.
 */
package com.velberia.mail.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 信息共享包功能数据的SP读取工具
 * 常用的读取方法
 */
public class InfoPreferences {

    /**
     * Name of the single preferences file that every accessor opens; values stored under a
     * different name would not be found by these getters.
     */
    private static final String INFORMATION = "Information";

    /**
     * Key strings as written to the file; changing one leaves any value already stored under the
     * old string unreachable.
     */
    private static final String INFO_ENTRANCE_STATUS = "info_entrance_status";
    private static final String INFO_SWITCH_LOCAL = "info_switch_local";
    private static final String INFO_SHOW_LIST_ITEM = "info_show_list_item";
    private static final String INFORMATION_LAST_SYNC_TIME = "information_last_sync_time";
    private static final String INFO_LIST_BOTTOM_MENU = "info_list_bottom_menu";
    private static final String INFO_DRAWER_BOTTOM_AD = "info_drawer_bottom_ad";
    private static final String INFO_ENTRANCE_ITEM_SLIP = "info_entrance_item_slip";
    private static final String DRAWER_AD_DATA = "drawer_ad_data";
    /**
     * The stored strings for these three keys start with discovery_ rather than info_; what is in
     * the file is the string, not the constant name.
     */
    private static final String INFO_TOPS_INFO = "discovery_top";
    private static final String INFO_ENTRANCE_INFO = "discovery_entrance";
    private static final String INFO_ENTRANCE_SHOW_POSITION = "discovery_entrance_show_position";
    private static final String INFO_READ_BUTTON_HIDE_TIME = "info_read_button_hide_time";

    private static final String INFO_UID = "info_uid";
    private static final String INFO_DELETE_ITEM_TIME = "info_delete_item_time";
    private static final String INFO_HAVE_XIAOMI_EMAIL = "info_have_xiaomi_email";


    /**
     * Holds the application context passed in by getInstance, so the singleton keeps no reference
     * to an Activity or other short-lived context.
     */
    private Context mContext;
    /**
     * Shared by all callers for the life of the process; getInstance is the only place that
     * assigns it.
     */
    private static InfoPreferences mPrefs = null;

    private InfoPreferences(Context context) {
        mContext = context;
    }

    /**
     * synchronized, so two threads that arrive before the first instance exists cannot both create
     * one; the context from the first call is kept and later contexts are ignored.
     */
    public static synchronized InfoPreferences getInstance(Context context) {
        if (null == mPrefs) {
            mPrefs = new InfoPreferences(context.getApplicationContext());
        }
        return mPrefs;
    }

    public boolean getInfoEntranceStatus() {
        // Always shown; the stored value is not read.
        return true;
    }

    public void setInfoEntranceStatus(boolean isChecked) {
        // apply() updates memory at once and writes to disk in the
        // background, so a read in this process sees the new value right away.
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putBoolean(INFO_ENTRANCE_STATUS, isChecked).apply();
    }

    public boolean getInfoSwitchLocal() {
        // Always enabled; the stored value is not read.
        return true;
    }

    public void setInfoSwitchLocal(boolean isChecked) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putBoolean(INFO_SWITCH_LOCAL, isChecked).apply();
    }

    public boolean getShowListItem() {
        // Always shown; the stored value is not read.
        return true;
    }

    public void setShowListItem(boolean isShow) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putBoolean(INFO_SHOW_LIST_ITEM, isShow).apply();
    }

    /**
     * Returns the raw stored string without parsing it, or null if nothing was written; callers do
     * their own decoding.
     */
    public String getInfoTop() {
        SharedPreferences prefs = mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE);

        return prefs.getString(INFO_TOPS_INFO, null);
    }

    public void setInfoTop(String data) {
        // Passing null to putString removes the key, so the getter returns null again afterwards.
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putString(INFO_TOPS_INFO, data).apply();
    }

    public String getInfoEntrance() {
        SharedPreferences prefs = mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE);

        return prefs.getString(INFO_ENTRANCE_INFO, null);
    }

    public void setInfoEntrance(String data) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putString(INFO_ENTRANCE_INFO, data).apply();
    }

    public String getInfoEntranceShowData() {
        SharedPreferences prefs = mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE);

        return prefs.getString(INFO_ENTRANCE_SHOW_POSITION, null);
    }

    public void setInfoEntranceShowData(String data) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putString(INFO_ENTRANCE_SHOW_POSITION, data).apply();
    }

    /**
     * Same null-on-absent rule as the other string getters; a cleared value and a value never set
     * look the same to callers.
     */
    public String getDrawerAdData(){
        SharedPreferences prefs = mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE);
        return prefs.getString(DRAWER_AD_DATA, null);
    }

    public void setDrawerAdData(String data) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putString(DRAWER_AD_DATA, data).apply();
    }

    /**
     * Returns 0 when no sync time was recorded, a value earlier than any real timestamp stored
     * here.
     */
    public long getSyncEntranceLastTime(){
        SharedPreferences prefs = mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE);

        return prefs.getLong(INFORMATION_LAST_SYNC_TIME, 0);
    }

    /**
     * The boxed Long is unboxed for putLong, so passing null throws NullPointerException and
     * stores nothing.
     */
    public void setSyncEntranceLastTime(Long time) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putLong(INFORMATION_LAST_SYNC_TIME, time).apply();
    }

    /**
     * null until setInforUid stores a value; storing null removes the key.
     */
    public String getInforUid(){
        SharedPreferences prefs = mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE);

        return prefs.getString(INFO_UID, null);
    }

    public void setInforUid(String uid){
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putString(INFO_UID, uid).apply();
    }

    /**
     * Unlike the three getters above, this flag reads its stored value, defaulting to false; the
     * drawer-ad and item-slip flags below work the same way.
     */
    public boolean getInfoListBottomMenuStatus() {

        SharedPreferences prefs = mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE);

        return prefs.getBoolean(INFO_LIST_BOTTOM_MENU, false);
    }

    public void setInfoListBottomMenuStatus(boolean isChecked) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putBoolean(INFO_LIST_BOTTOM_MENU, isChecked).apply();
    }

    public boolean getInfoDrawerBottomAdStatus() {

        SharedPreferences prefs = mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE);

        return prefs.getBoolean(INFO_DRAWER_BOTTOM_AD, false);
    }

    public void setInfoDrawerBottomAdStatus(boolean isChecked) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putBoolean(INFO_DRAWER_BOTTOM_AD, isChecked).apply();
    }

    public boolean getInfoEntranceItemSlipStatus() {

        SharedPreferences prefs = mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE);

        return prefs.getBoolean(INFO_ENTRANCE_ITEM_SLIP, false);
    }

    public void setInfoEntranceItemSlipStatus(boolean isChecked) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putBoolean(INFO_ENTRANCE_ITEM_SLIP, isChecked).apply();
    }

    /**
     * Stores whatever long the caller passes; the unit is up to the caller, and since the getter
     * defaults to 0, a stored 0 cannot be told apart from never set.
     */
    public void setReadButtonHideTime(long time) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putLong(INFO_READ_BUTTON_HIDE_TIME, time).apply();
    }

    public long getReadButtonHideTime() {
        SharedPreferences prefs = mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE);

        return prefs.getLong(INFO_READ_BUTTON_HIDE_TIME, 0L);
    }

    /**
     * Same 0-as-default rule as the read-button time: a stored 0 reads back the same as an absent
     * key.
     */
    public void setDeleteItemTime(long time) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putLong(INFO_DELETE_ITEM_TIME, time).apply();
    }

    public long getDeleteItemTime() {
        SharedPreferences prefs = mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE);

        return prefs.getLong(INFO_DELETE_ITEM_TIME, 0L);
    }

    /**
     * The getter defaults to false, so an absent key reads the same as a stored false.
     */
    public void setHaveXiaomiEmail(boolean isHave) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putBoolean(INFO_HAVE_XIAOMI_EMAIL, isHave).apply();
    }

    public boolean getHaveXiaomiEmail() {
        SharedPreferences prefs = mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE);

        return prefs.getBoolean(INFO_HAVE_XIAOMI_EMAIL, false);
    }


    /**
     * These keys are in the same INFORMATION file, so they share its single instance and apply()
     * behaviour.
     */
    private static final String INFO_LAST_SUBSCRIBE_SUCCESS = "info_last_subscribe_success";
    private static final String INFO_CHANNEL_LIST = "info_channel_list";
    private static final String INFO_CHANNEL_CHANGED = "info_channel_changed";
    private static final String INFO_SUBSCRIBE_FIRST_SHOWN = "info_subscribe_first_shown";
    private static final String INFO_BANNER_DATA = "info_banner_data";
    /**
     * Prefix only: the page type is appended to build one key per type, e.g. type 2 gives
     * info_user_guide_shown_2.
     */
    private static final String INFO_USER_GUIDE_SHOWN = "info_user_guide_shown_";

    /** Whether the channels last chosen reached the news server (false until they do). */
    public boolean getLastSubscribeSucess() {
        return mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).getBoolean(INFO_LAST_SUBSCRIBE_SUCCESS, false);
    }

    /**
     * Overwrites the earlier outcome, so the getter reports only the latest recorded attempt.
     */
    public void setLastSubscribeSucess(boolean success) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putBoolean(INFO_LAST_SUBSCRIBE_SUCCESS, success).apply();
    }

    /** The channels the user chose, as InfoUtils.convertSubscribeListToJson writes them; null before any. */
    public String getInformationChannelList() {
        return mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).getString(INFO_CHANNEL_LIST, null);
    }

    /**
     * Stores the string as given without checking it; passing null removes the key, so
     * getInformationChannelList returns null.
     */
    public void setInformationChannelList(String channels) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit().putString(INFO_CHANNEL_LIST, channels).apply();
    }

    /** Whether the chosen channels changed since the news list last loaded. */
    public boolean getInformationChannelChanged() {
        return mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).getBoolean(INFO_CHANNEL_CHANGED, false);
    }

    /**
     * Nothing in this class clears the flag; it stays at the last value stored until a caller
     * writes again.
     */
    public void setInformationChannelChanged(boolean changed) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit().putBoolean(INFO_CHANNEL_CHANGED, changed).apply();
    }

    /** Whether the channel page has not been left yet (it greets the user the first time). */
    public boolean getSubscribeFirstShown() {
        // Defaults to true, so before setSubscribeFirstShown(false) is stored, the page reads as
        // not yet left.
        return mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).getBoolean(INFO_SUBSCRIBE_FIRST_SHOWN, true);
    }

    public void setSubscribeFirstShown(boolean firstShown) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit()
                .putBoolean(INFO_SUBSCRIBE_FIRST_SHOWN, firstShown).apply();
    }

    /** The news server's last banner answer, null before any. */
    public String getBannerData() {
        return mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).getString(INFO_BANNER_DATA, null);
    }

    /**
     * Overwrites any earlier banner string; passing null removes it, so getBannerData falls back
     * to null.
     */
    public void setBannerData(String data) {
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit().putString(INFO_BANNER_DATA, data).apply();
    }

    /** Whether the user guide of a page (by its type) was shown. */
    public boolean getUserGuideShown(int type) {
        // Each type reads its own key, so a flag stored for one type does not affect another, and
        // any type never marked reads false.
        return mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).getBoolean(INFO_USER_GUIDE_SHOWN + type, false);
    }

    public void setUserGuideShown(int type) {
        // Always writes true, and this class offers no call that sets a guide flag back to false.
        mContext.getSharedPreferences(INFORMATION, Context.MODE_PRIVATE).edit().putBoolean(INFO_USER_GUIDE_SHOWN + type, true).apply();
    }
}
