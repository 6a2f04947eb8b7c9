/*
 * Callback whose one method receives the BlockImageSpan the click concerns.
 */
package com.android.email.compose.editor.callback;

import com.android.email.compose.editor.span.BlockImageSpan;

public interface OnImageClickListener {
    void onImageClick(BlockImageSpan imageSpan);
}
