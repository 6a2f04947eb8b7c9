/*
 * Callback taking a chosen file's path and its name as two strings.
 */
package com.android.email.spen;

public interface OnFileSelectedListener {
    public void onSelected(String filePath, String fileName);
}
