/*
 * Enumerates S/MIME task failures, pairing each constant with a TaskErrorCode and a fixed
 * human-readable message.
 */
package com.android.smime;

public enum TaskError {

    GENERIC_ERROR(TaskErrorCode.GENERIC_ERROR_CODE, "Generic exception."),
    PRIV_KEY_ERROR(TaskErrorCode.PRIV_KEY_ERROR_CODE,
                   "There was a problem with a private key."),
    PUB_KEY_ERROR(TaskErrorCode.PUB_KEY_ERROR_CODE,
                  "There was a problem with a certificate."),
    VERIFY_ERROR(TaskErrorCode.VERIFY_ERROR_CODE,
                  "Signature not verified."),
    CMS_ERROR(TaskErrorCode.CMS_ERROR_CODE,
                  "CMS exception while working with content."),
    SIGN_ERROR(TaskErrorCode.SIGN_ERROR_CODE, "Sign failed."),
    PUB_KEY_EXPIRED(TaskErrorCode.PUB_KEY_EXPIRED_CODE,
                    "Certificate expired."),
    INVALID_PARAMS_ERROR(TaskErrorCode.INVALID_PARAMS_ERROR_CODE,
                         "Invalid parameters."),
    PUB_KEY_NOTVALID_YET(TaskErrorCode.PUB_KEY_NOTVALID_YET_CODE,
                         "Certificate not valid yet.");

    /**
     * No getter exposes this code, so callers see it only through toString.
     */
    private TaskErrorCode code;

    private String description;

    TaskError(TaskErrorCode code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Longer description of the error.
     *
     * @return String error.
     */
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {

        // Uses the position of the TaskErrorCode constant within its own enum, not this enum's
        // ordinal. For example, PUB_KEY_ERROR prints the index of PUB_KEY_ERROR_CODE, then ":
        // There was a problem with a certificate."
        return this.code.ordinal() + ": " + this.description;
    }


}
