/*
 * Holds shared constants for the sync feature: an HTTP timeout, the progress states of a request
 * and the kinds of API request.
 */
package com.android.email.syncnconnect.utils;

public class SyncConnectConstants {

    /**
     * 60 * 1000 = 60000. It is static but not final, so any code can reassign it at runtime.
     */
    public static int HTTP_CONNECTION_TIMEOUT = 60*1000;

    public static enum RequestState {
        INIT_STATE,
        PENDING_STATE,
        SUCCESS_STATE
    }

    public static enum APIRequestType {
        INVALID_REQUEST,
        GET_PIN,
        VERIFY_DEVICE,
        GET_TOKEN,
        GET_ENDPOINTS,
        GET_USER_ENDPOINTS,
        ADD_ENDPOINT,
        MODIFY_ACCOUNT,
        DELETE_ENDPOINT,
        REFRESH_TOKEN,
        GET_TAGS,
        SYNC_ACCOUNT,
        SYNC_ALL,
        GET_PROFILE,
        MODIFY_PROFILE,
        DELETE_PROFILE,
        UPDATE_ENDPOINTS_DB,
        DEACTIVATE_SNC,
        VALIDATE_TOKEN,
        PROCESS_SMS,
        GET_USER_ENDPOINTS_BG
    }
}
