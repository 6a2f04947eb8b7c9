/*
 * Shows one address as a single ellipsized line and opens the matching contact when tapped.
 * setAddress sets the text, adds a comma separator unless this is the last address, and registers
 * the click listener. setEmptyAddress shows placeholder text without registering a listener.
 */
package com.android.email.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.email.MzUtility;
import com.android.emailcommon.mail.Address;

public class AddressTextView extends StateTextView implements View.OnClickListener {
    private Address address;
    private String separator = ", ";
    private String info;

    public AddressTextView(Context context) {
        this(context, null);
    }

    public AddressTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddressTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupTextStyle();
    }

    private void setupTextStyle() {
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void onClick(View view) {
        if (view == this) {
            // Both the address and the info string from setInfo are needed. Without either, the
            // tap does nothing, which also covers setAddress(null).
            if (address != null && info != null) {
                MzUtility.openContactAsync(address, getContext(), info);
            }
        }
    }

    public void setAddress(Address address, boolean lastAddress) {
        this.address = address;
        String addressString;
        if (address != null) {
            if (lastAddress) {
                addressString = this.address.toDisplayString().trim();
            } else {
                // Every address except the last ends in the separator, so adjacent views read as a
                // comma-separated list.
                addressString = this.address.toDisplayString().trim() + separator;
            }
        } else {
            addressString = "";
        }
        setText(addressString);
        setOnClickListener(this);
    }

    public void setEmptyAddress(Address address) {
        this.address = address;
        setText(address != null ? address.toDisplayString().trim() : "");
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
