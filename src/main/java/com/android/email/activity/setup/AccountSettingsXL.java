package com.android.email.activity.setup;

/**
 * The Samsung builds' (tablet) account settings screen: the other builds' AccountSettings, whose
 * pages and openers it shares.
 */
public class AccountSettingsXL extends AccountSettings {
}
