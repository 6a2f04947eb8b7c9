/*
 * Train travel card that exposes nine text views from its content layout as public fields for
 * callers to fill, and adds nothing to the footer.
 */
package com.norvavio.mail.ui.cardinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.email.R;

public class TrainTravelCardInfoView extends CardInfoView {

    public TextView name;
    public TextView date;
    public TextView origin;
    public TextView destination;
    public TextView number;
    public TextView seatNumber;
    public TextView seatClass;
    public TextView amount;
    public TextView info;

    public TrainTravelCardInfoView(Context context) {
        super(context);
    }

    @Override
    public void inflateContent(ViewGroup content, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.train_travel_card_content, content);

        name = (TextView) view.findViewById(R.id.travel_name);
        date = (TextView) view.findViewById(R.id.travel_date);
        origin = (TextView) view.findViewById(R.id.travel_origin);
        destination = (TextView) view.findViewById(R.id.travel_destination);
        number = (TextView) view.findViewById(R.id.travel_number);
        seatNumber = (TextView) view.findViewById(R.id.travel_seatNumber);
        seatClass = (TextView) view.findViewById(R.id.travel_seatClass);
        amount = (TextView) view.findViewById(R.id.travel_amount);
        // The info field is bound to the view with id travel_gate.
        info = (TextView) view.findViewById(R.id.travel_gate);
    }

    /**
     * No footer content is inflated, so the base footer group stays empty; callers can still hide
     * it with setFooterVisibility.
     */
    @Override
    public void inflateFooter(ViewGroup footer, LayoutInflater inflater) {

    }
}
