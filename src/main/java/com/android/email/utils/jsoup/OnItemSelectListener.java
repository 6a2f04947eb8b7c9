/*
 * Callback for item selection changes, flagging the first selection and all unselected.
 */
package com.android.email.utils.jsoup;

public interface OnItemSelectListener {
    void onItemSelected(boolean isFirstSelect);

    void onItemUnselected(boolean allUnselect);
}
