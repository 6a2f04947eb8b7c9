/*
 * Callback with one no-argument method; the implementer receives no data.
 */
package com.android.email.compose.editor.callback;

public interface InsertPictureListener {
    void onInsertPicture();
}
