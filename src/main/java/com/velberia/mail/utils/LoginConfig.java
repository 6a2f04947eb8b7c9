package com.velberia.mail.utils;

/**
 * The WPS build's switches of its sign-in pages, as the tablet's sign-in page reads them.
 */
public class LoginConfig {

    /**
     * Whether a provider's web sign-in (Gmail's) is started by a button that reads "continue"
     * rather than "next": this program keeps "next", as its own sign-in pages have it.
     */
    public static boolean showContinueLabel = false;
}
