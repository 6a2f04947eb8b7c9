/*
 * Wraps the miuix DateTimePickerDialog without changing behaviour; both constructors forward the
 * context and time-set listener, and the second also forwards selectedTab.
 */
package com.norvavio.mail.appcompat.app;

import android.content.Context;

import miuix.appcompat.app.DateTimePickerDialog;

public class WpsDateTimePickerDialog extends DateTimePickerDialog {

    public WpsDateTimePickerDialog(Context context, OnTimeSetListener onTimeSetListener) {
        super(context, onTimeSetListener);
    }

    public WpsDateTimePickerDialog(Context context, OnTimeSetListener onTimeSetListener, int selectedTab) {
        super(context, onTimeSetListener, selectedTab);
    }
}
