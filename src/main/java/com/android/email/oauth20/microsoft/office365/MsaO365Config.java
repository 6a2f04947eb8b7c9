package com.android.email.oauth20.microsoft.office365;

/**
 * Office365 account configuration
 */
public class MsaO365Config {}
