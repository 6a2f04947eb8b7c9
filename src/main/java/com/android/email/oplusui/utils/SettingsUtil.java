package com.android.email.oplusui.utils;

/**
 * Settings util
 */
public class SettingsUtil  {

}
