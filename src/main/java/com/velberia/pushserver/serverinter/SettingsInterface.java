package com.velberia.pushserver.serverinter;

/**
 * addAccount and updateAccount take identical parameters, so only the method chosen tells adding
 * from updating. addRule has no token.
 */
public interface SettingsInterface {

    void addAccount(int id, String pics, String title, String token, int usrid, boolean expired);

    void updateAccount(int id, String pics, String title, String token, int usrid, boolean expired);

    void setNotifyEnabled(boolean enabled);

    void setRingtone(String ringtone);

    void setVibrateEnabled(boolean enabled);

    void setPushEnabled(boolean enabled, int force);

    void setTimeRange(int start, int end, boolean enabled);

    void setSoundEnabled(boolean enabled);

    void addRule(int id, String pics, String title, int usrid, boolean expired);

    void resetSettings();
}
