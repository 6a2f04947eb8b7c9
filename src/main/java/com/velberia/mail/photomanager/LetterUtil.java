package com.velberia.mail.photomanager;

import com.android.email.contact.ContactHelper;
import com.android.email.photomanager.LetterTileProvider;

import java.util.Locale;

/** The letter a contact is listed under and the colour of its letter picture. */
public class LetterUtil {

    /** The name's initial (the pinyin initial of a Chinese character) in upper case; null when it has none. */
    public static String getHeaderName(String name) {
        char initial = ContactHelper.getInitialChar(name);
        return initial == '0' ? null : String.valueOf(initial).toUpperCase(Locale.ROOT);
    }

    /** The colour of the letter picture of this letter, as the program's letter tiles pick it. */
    public static int getColorByHeaderName(String headerName) {
        return LetterTileProvider.getTileColor(headerName);
    }
}
