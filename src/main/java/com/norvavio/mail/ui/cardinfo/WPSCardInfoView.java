/*
 * Card for a shared file, with content text views for the sender and the file name and a footer
 * button from the shared message card footer, the same footer the drive card uses.
 */
package com.norvavio.mail.ui.cardinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.email.R;

public class WPSCardInfoView extends CardInfoView {

    public TextView mSendFrom;
    public TextView mFileName;
    public Button mButton;

    public WPSCardInfoView(Context context) {
        super(context);
    }

    @Override
    public void inflateContent(ViewGroup content, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.wps_cart_content,
                content);
        // No casts are needed because findViewById infers the target type from the field; a view
        // of another type would fail here with a ClassCastException.
        mSendFrom = view.findViewById(R.id.share_from);
        mFileName = view.findViewById(R.id.share_file_name);
    }

    @Override
    public void inflateFooter(ViewGroup footer, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.message_card_footer, footer);
        mButton = (Button) view.findViewById(R.id.card_button);
    }
}
