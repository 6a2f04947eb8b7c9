package com.android.email.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.android.email.Email;

/**
 * The Samsung debug screen, written from its caller (DebugReceiver; unregistered: the program has no place for
 * it): it shows whether the mail debug logging is on.
 */
public class Debug extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Email.DEBUG: " + Email.DEBUG);
        setContentView(view);
    }
}
