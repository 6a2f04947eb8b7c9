/*
 * Turns an integer download status and an edit-mode flag into the display state of an attachment.
 */
package com.android.email.ui.attachment

enum class AttachmentState {
    NOT_SAVE,
    FAILED,
    DOWNLOADING,
    SAVED_WITH_EDIT_MODE,
    SAVED_WITHOUT_EDIT_MODE,
    PAUSED,
    CANCELLING;

    companion object {
        /**
         * For example, status 3 with editMode false gives SAVED_WITHOUT_EDIT_MODE. Statuses 4 and
         * 5, and any unknown status, give NOT_SAVE, so PAUSED never comes from this method.
         */
        fun fromStatus(status: Int, editMode: Boolean): AttachmentState {
            return when (status) {
                0 -> NOT_SAVE
                1 -> FAILED
                2 -> DOWNLOADING
                3 -> {
                    if (editMode) {
                        SAVED_WITH_EDIT_MODE
                    } else {
                        SAVED_WITHOUT_EDIT_MODE
                    }
                }

                6 -> CANCELLING
                else -> NOT_SAVE
            }
        }
    }
}
