/*
 * Holds a private table that pairs directory-picker intent actions with a file URI prefix; its
 * private constructor prevents instantiation.
 */
package com.android.email.activity.setup;

public class FileManagerDirectoryHelper {

    private final static String[][] PICK_DIRECTORY_INTENTS = {
            {"org.openintents.action.PICK_DIRECTORY", "file://"},
            {"com.androidworkz.action.PICK_DIRECTORY", "file://"},
            {"com.estrongs.action.PICK_DIRECTORY", "file://"},
    };

    private FileManagerDirectoryHelper() {
    }

}
