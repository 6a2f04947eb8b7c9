package com.velberia.KSO.stat.tables;

/**
 * The KSO statistics tables' shared columns: a row's upload status, stored as the status's name.
 */
public class Table {

    /** A recorded event is ORIGINAL, then STRUCTURED into the upload's data, then UPLOADED. */
    public enum uploadStatus {
        ORIGINAL, STRUCTURED, UPLOADED
    }
}
