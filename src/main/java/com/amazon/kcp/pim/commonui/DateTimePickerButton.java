/*
 * Layout widget that inflates a fixed child layout into itself and shows caller text in its single
 * text view; every constructor ends in the three-argument one, which does the inflation.
 */
package com.amazon.kcp.pim.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DateTimePickerButton extends LinearLayout {
    private TextView textView;

    public DateTimePickerButton(Context context)
    {
        this(context, null);
    }
    public DateTimePickerButton(Context context, AttributeSet attrs)
    {
        // Without an explicit style, the theme's date time picker button style attribute supplies
        // the defaults.
        this(context, attrs, R.attr.dateTimePickerButtonStyle);
    }
    public DateTimePickerButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initializeComponents(context, attrs);
    }

    private void initializeComponents(Context context, AttributeSet attrs)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated children to this view makes them part of the button, so setText
        // can rely on the text view found below.
        inflater.inflate(R.layout.date_time_picker_button, this);
        textView = (TextView) findViewById(R.id.date_time_picker_button_text);
    }

    public void setText(String text)
    {
        textView.setText(text);
    }
}
