/*
 * Callback whose one method receives the BlockImageSpan being deleted.
 */
package com.android.email.compose.editor.callback;

import com.android.email.compose.editor.span.BlockImageSpan;

/**
 * 图片删除事件
 */
public interface OnImageDeleteListener {
    void onImageDelete(BlockImageSpan imageSpan);
}
