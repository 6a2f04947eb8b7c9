/*
 * Defines the numeric result codes of an item operation, 1 through 12, and folds them into one
 * exception code. SUCCESS or any value outside that range leaves the result at 0.
 */
package com.android.emailcommon.service;

public class ItemOperationStatus {
    public static final int SUCCESS = 1;
    public static final int PROTOCOL_ERROR = 2;
    public static final int SERVER_ERROR = 3;
    public static final int BAD_URI = 4;
    public static final int ACCESS_DENIED = 5;
    public static final int OBJECT_NOT_FOUND = 6;
    public static final int FAILED_SERVER = 7;
    public static final int BYTE_RANGE_INVALID = 8;
    public static final int STORE_UNSUPPORTED = 9;
    public static final int FILE_EMPTY = 10;
    public static final int FILE__TOO_LARGE = 11;
    public static final int IO_FAILURE = 12;

    // Maps every error status to exception code 17; anything else yields 0
    public static int getStatusException(int status) {
        // The default of 0 survives for SUCCESS and for unknown values. For example, status 13
        // matches no case and returns 0, while status 12 returns 17.
        int returnValue = 0;
        switch (status) {
            case PROTOCOL_ERROR:
            case SERVER_ERROR:
            case BAD_URI:
            case ACCESS_DENIED:
            case OBJECT_NOT_FOUND:
            case FAILED_SERVER:
            case BYTE_RANGE_INVALID:
            case STORE_UNSUPPORTED:
            case FILE_EMPTY:
            case FILE__TOO_LARGE:
            case IO_FAILURE:
                returnValue = 17;
                break;
        }
        return returnValue;
    }
}
