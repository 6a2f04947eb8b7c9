package com.android.email.compose.editor.enumtype;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 正文编辑器内容类型标识
 */
@Retention(RetentionPolicy.SOURCE)
public @interface RichTypeEnum {
}
