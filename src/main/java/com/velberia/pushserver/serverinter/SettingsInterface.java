/*
 * Settings callbacks a push handler can make into the application: accounts and rules,
 * notification, ringtone, vibration, sound, push and time-range switches, and resets. Each default
 * method does nothing, so an implementation overrides only the ones it needs, while every abstract
 * one must be implemented.
 */
package com.velberia.pushserver.serverinter;

public interface SettingsInterface {

    default void addAccount(int id, String pics, String title, String token, int usrid, boolean expired) {
    }

    default void updateAccount(int id, String pics, String title, String token, int usrid, boolean expired) {
    }

    default void setNotifyEnabled(boolean enabled) {
    }

    default void setRingtone(String ringtone) {
    }

    default void setVibrateEnabled(boolean enabled) {
    }

    default void setPushEnabled(boolean enabled, int force) {
    }

    default void setTimeRange(int start, int end, boolean enabled) {
    }

    default void setSoundEnabled(boolean enabled) {
    }

    default void addRule(int id, String pics, String title, int usrid, boolean expired) {
    }

    default void resetSettings() {
    }

    /* What the push engine (SettingsEngine) asks of the application for a settings command. */
    void changeAccountSet(int type, String s, String s1, int i, boolean b);

    void changeSettings(String s);

    void changeExtense(int i, String s, String s1, String s2, int i1, boolean b);

    void changeCommonSet(int i, int i1, boolean b);

    void changeHiddenSet(int i, String s, String s1, String s2, int i1, boolean b);

    void refreshGmailProxy();

    /**
     * Two overloads: one takes only the flag, the other also an int type, and an implementation
     * must supply both.
     */
    void setSwitchFromServer(boolean def);

    void setSwitchFromServer(boolean def, int type);

    void setMobAdsUseAgg(boolean use);

    void setMobAdsSwitch(boolean use);

    void receiveMIPushmailRemind(String json);
}
