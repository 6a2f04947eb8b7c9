/*
 * Card whose content holds two text views, bound as info and code, and whose footer inflates the
 * shared message card footer to expose its button; callers fill these public fields after
 * construction.
 */
package com.norvavio.mail.ui.cardinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.email.R;

public class DriveCardInfoView extends CardInfoView {

    public Button button;
    public TextView info;
    public TextView code;

    public DriveCardInfoView(Context context) {
        super(context);
    }

    @Override
    public void inflateContent(ViewGroup content, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.drive_card_content, content);

        // Assigned during the superclass constructor; the public fields have no initializers, so
        // these references are kept.
        info = (TextView) view.findViewById(R.id.drive_info);
        code = (TextView) view.findViewById(R.id.drive_code);

    }

    @Override
    public void inflateFooter(ViewGroup footer, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.message_card_footer, footer);
        button = (Button) view.findViewById(R.id.card_button);
    }
}
