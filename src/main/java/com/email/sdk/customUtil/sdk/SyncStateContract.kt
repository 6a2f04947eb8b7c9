package com.email.sdk.customUtil.sdk

/**
 * Only Columns is declared, extending BaseColumns for rows of sync state.
 */
interface SyncStateContract {

    /**
     * Columns within a sync state row.
     *
     */
    interface Columns : BaseColumns
}
