package com.velberia.mail.graph;

import android.content.Context;

/**
 * The application context that the Microsoft 365 calls read outside a component (token refresh, the mail
 * subscription and its preferences); the application sets it when it starts.
 */
public class MsAuthProvider {
    public static Context context;
}
