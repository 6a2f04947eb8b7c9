package com.android.email.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** The vertical layout of the Meizu lists (messages, VIPs, blocked senders). */
public class EmailLinearLayoutManager extends LinearLayoutManager {
    public EmailLinearLayoutManager(Context context) {
        super(context);
    }
}
