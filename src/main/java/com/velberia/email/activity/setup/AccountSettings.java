/*
 * Activity that adds nothing to its base class: onCreate only delegates and sets no content view.
 */
package com.velberia.email.activity.setup;

import android.os.Bundle;

import com.norvavio.mail.appcompat.app.AppCompatActivity;

public class AccountSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
