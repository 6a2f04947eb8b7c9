/*
 * Constraint layout for the message header content, adding only the constructor that XML inflation
 * uses.
 */
package com.android.email.browse;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 邮件详情头部内容视图.
 */
public class MessageHeaderContent extends ConstraintLayout {
    public MessageHeaderContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
