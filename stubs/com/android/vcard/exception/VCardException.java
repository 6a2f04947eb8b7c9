package com.android.vcard.exception;

/** Stand-in for the Android vCard library's exception (no registry serves the library): a text that is no vCard of the parser's version. */
public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
