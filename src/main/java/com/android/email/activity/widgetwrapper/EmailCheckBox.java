/*
 * Subclasses the platform CheckBox without adding behaviour; each of the three constructors passes
 * its arguments straight to the matching CheckBox constructor.
 */
package com.android.email.activity.widgetwrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class EmailCheckBox extends CheckBox {

    public EmailCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmailCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailCheckBox(Context context) {
        super(context);
    }

}
