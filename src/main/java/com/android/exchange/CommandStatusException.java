package com.android.exchange;

/**
 * An Exchange ActiveSync command answered with a Status other than success. The status values are
 * those of the protocol's common command status codes (101 and up).
 */
public class CommandStatusException extends Exception {

    public final int status;
    public final String itemId;

    public CommandStatusException(int status) {
        this(status, null);
    }

    public CommandStatusException(int status, String itemId) {
        super(CommandStatus.toString(status));
        this.status = status;
        this.itemId = itemId;
    }

    /** The common status codes and the groups the program tells apart. */
    public static class CommandStatus {
        public static final int USER_CANNOT_BE_ANONYMOUS = 124;
        public static final int USER_NOT_FOUND = 125;
        public static final int USER_DISABLED_FOR_SYNC = 126;
        public static final int USERS_DISABLED_FOR_SYNC = 127;
        public static final int USER_ON_LEGACY_SERVER = 128;
        public static final int DEVICE_QUARANTINED = 129;
        public static final int ACCESS_DENIED = 130;
        public static final int USER_ACCOUNT_DISABLED = 131;
        public static final int SYNC_STATE_LOCKED = 133;
        public static final int NEEDS_PROVISIONING_WIPE = 140;
        public static final int NEEDS_PROVISIONING = 142;
        public static final int NEEDS_PROVISIONING_REFRESH = 143;
        public static final int NEEDS_PROVISIONING_INVALID = 144;
        public static final int SERVER_ERROR_RETRY = 111;
        public static final int MAILBOX_SERVER_OFFLINE = 114;

        // The service status values that the sync callbacks report
        private static final int SERVICE_REMOTE_EXCEPTION = 21;
        private static final int SERVICE_LOGIN_FAILED = 22;
        private static final int SERVICE_SECURITY_FAILURE = 23;
        private static final int SERVICE_ACCESS_DENIED = 25;
        private static final int SERVICE_CONNECTION_ERROR = 32;

        public static boolean isNeedsProvisioning(int status) {
            return status == NEEDS_PROVISIONING || status == NEEDS_PROVISIONING_REFRESH
                    || status == NEEDS_PROVISIONING_INVALID || status == NEEDS_PROVISIONING_WIPE;
        }

        /** The server does not know the user or does not let the credentials in. */
        public static boolean isAuthError(int status) {
            return status == USER_CANNOT_BE_ANONYMOUS || status == USER_NOT_FOUND
                    || status == USER_ACCOUNT_DISABLED;
        }

        /** The user or the device may not sync with this server. */
        public static boolean isDeniedAccess(int status) {
            return status >= USER_DISABLED_FOR_SYNC && status <= ACCESS_DENIED;
        }

        /** Worth trying again later. */
        public static boolean isTransientError(int status) {
            return status == SERVER_ERROR_RETRY || status == MAILBOX_SERVER_OFFLINE
                    || status == SYNC_STATE_LOCKED;
        }

        /** The status that the sync callbacks report for a command status. */
        public static int toServiceStatus(int status) {
            if (isNeedsProvisioning(status)) {
                return SERVICE_SECURITY_FAILURE;
            } else if (isAuthError(status)) {
                return SERVICE_LOGIN_FAILED;
            } else if (isDeniedAccess(status)) {
                return SERVICE_ACCESS_DENIED;
            } else if (isTransientError(status)) {
                return SERVICE_CONNECTION_ERROR;
            }
            return SERVICE_REMOTE_EXCEPTION;
        }

        public static String toString(int status) {
            return "status " + status;
        }
    }
}
