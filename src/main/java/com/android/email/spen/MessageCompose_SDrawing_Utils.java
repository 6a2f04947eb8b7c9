package com.android.email.spen;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

/** Checks of the drawing page's file names and of the pictures it takes in. */
public class MessageCompose_SDrawing_Utils {
    private static final String FORBIDDEN_NAME_CHARACTERS = "/\\:*?\"<>|";

    /** Whether the name can name a file: not empty, none of / \ : * ? " < > | and no control character. */
    public static boolean isValidSaveName(String name) {
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < ' ' || FORBIDDEN_NAME_CHARACTERS.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /** Whether the path names a readable file that decodes as a picture. */
    public static boolean bIsValidImagePath(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).canRead()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
