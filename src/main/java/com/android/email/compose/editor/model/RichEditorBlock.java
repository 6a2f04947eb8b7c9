/*
 * Plain mutable model for one editor block: a type string, its text and, optionally, the object
 * behind an image block. MailEditorUtils fills in the type and text, using the types normal_text
 * and inline_image.
 */
package com.android.email.compose.editor.model;

import androidx.annotation.Nullable;

/**
 * 编辑器模型对象
 */
public class RichEditorBlock {
    private String type;
    private CharSequence text;
    @Nullable
    private IBlockImageSpanObtainObject obtainObject;

    @Nullable
    public IBlockImageSpanObtainObject getObtainObject() {
        return obtainObject;
    }

    public String getType() {
        return type;
    }

    public CharSequence getText() {
        return text;
    }

    public void setObtainObject(@Nullable IBlockImageSpanObtainObject obtainObject) {
        this.obtainObject = obtainObject;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }
}
