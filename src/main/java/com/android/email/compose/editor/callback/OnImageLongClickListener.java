/*
 * Callback receiving the long-pressed BlockImageSpan along with the x and y coordinates.
 */
package com.android.email.compose.editor.callback;

import com.android.email.compose.editor.span.BlockImageSpan;

/**
 * 图片长按事件
 */
public interface OnImageLongClickListener {
    void onImageLongClick(BlockImageSpan imageSpan, int x, int y);
}
