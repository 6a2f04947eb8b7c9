/*
 * Turns a numeric Exchange command status into readable text, choosing the table first by status
 * range and then by the kind of sync parser. Codes 101–150 go to CommandStatusException's table
 * and 151–156 to the extension list here. Other codes are matched against folder-sync or item-sync
 * code lists, whose meanings sit at the same index. Anything unmatched, and any null or
 * unsupported parser, yields "(unknown)".
 */
package com.huawei.exchange.monitor;

import com.android.baseutils.LogUtils;
import com.android.exchange.CommandStatusException;
import com.android.exchange.adapter.AbstractSyncParser;
import com.android.exchange.adapter.CalendarSyncParser;
import com.android.exchange.adapter.ContactsSyncParser;
import com.android.exchange.adapter.EmailSyncParser;
import com.android.exchange.adapter.FolderSyncParser;

public class CommandStatusExtention {

    /**
     * Indexed by status minus 151, so these six entries cover exactly codes 151 through 156; for
     * example, 153 returns entry 2, "ItemsLostAfterMove".
     */
    private static final String[] STATUS_TEXT_EXTEND = {
        "TooManyFolders",
        "NoFoldersFound",
        "ItemsLostAfterMove",
        "FailureInMoveOperation",
        "MoveCommandDisallowedForNonPersistentMoveAction",
        "MoveCommandInvalidDestinationFolder"
    };

    public static class SyncStatus {
        /**
         * Parallel to STATUS_MEANING: a match at position i returns the meaning at position i, so
         * both arrays must keep the same length and order.
         */
        private static final short[] STATUS_CODES = {
            1, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15, 16
        };

        private static final String[] STATUS_MEANING = {
            "Success.",
            "Invalid synchronization key.",
            "Protocol error.",
            "Server error.",
            "Error in client/server conversion.",
            "Conflict matching the client and server object.",
            "Object not found.",
            "The Sync command cannot be completed.",
            "The folder hierarchy has changed.",
            "The Sync command request is not complete.",
            "Invalid Wait or HeartbeatInterval value.",
            "Invalid Sync command request.",
            "Retry"
        };
    }

    public static class FolderSyncStatus {
        /**
         * Parallel to the meanings below; code 10 sits at position 3, so it returns "Incorrectly
         * formatted request.".
         */
        private static final short[] STATUS_CODES = {
            1, 6, 9, 10, 11, 12
        };

        private static final String[] STATUS_MEANING = {
            "Success",
            "An error occurred on the server.",
            "Synchronization key mismatch or invalid synchronization key.",
            "Incorrectly formatted request.",
            "An unknown error occurred.",
            "Code unknown."
        };
    }

    public static String toString (int status, AbstractSyncParser parser) {
        String notFound = "(unknown)";

        // This check comes before the range tests, so with a null parser even codes 101–156 give
        // "(unknown)".
        if (parser == null) {
            LogUtils.w("CommandStatusExtention", "Input parser is null with status code %d", status);
            return notFound;
        }

        int index = 0;
        if ((status >= 101) && (status <= 150)) {
            return CommandStatusException.CommandStatus.toString(status);
        } else if ((status >= 151) && (status <= 156)) {
            return STATUS_TEXT_EXTEND[status - 151];
        } else if (parser instanceof FolderSyncParser) {
            // A linear scan in which index tracks the position of s, so the meaning in the same
            // slot can be returned.
            for (short s : FolderSyncStatus.STATUS_CODES) {
                if (s == status) {
                    return FolderSyncStatus.STATUS_MEANING[index];
                }
                index++;
            }
            return notFound;
        } else if ((com.android.exchange.adapter.Parser) parser instanceof EmailSyncParser
                || parser instanceof CalendarSyncParser
                || parser instanceof ContactsSyncParser) {
            for (short s : SyncStatus.STATUS_CODES) {
                if (s == status) {
                    return SyncStatus.STATUS_MEANING[index];
                }
                index++;
            }
            return notFound;
        } else {
            LogUtils.w("CommandStatusExtention", "Input parser is not type of AbstractSyncParser!");
            return notFound;
        }
    }
}
