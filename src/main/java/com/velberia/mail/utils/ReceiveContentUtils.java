package com.velberia.mail.utils;

/**
 * The WPS build's switch of the compose editor's content receiver (text, links and HTML dropped or pasted into the
 * editor through the platform's OnReceiveContentListener).
 */
public class ReceiveContentUtils {

    /** Off: the program's compose screen takes pasted and dropped content as the platform's editor does. */
    public static boolean enabled = false;
}
