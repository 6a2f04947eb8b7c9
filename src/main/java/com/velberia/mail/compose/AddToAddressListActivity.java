/*
 * Lists the address strings from the addresses extra, one per line under a fixed first line, with
 * a button and the up affordance both leading back.
 */
package com.velberia.mail.compose;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.email.R;

import miui.app.Activity;

public class AddToAddressListActivity extends Activity {

    private Button backToComposeActivity;
    private TextView showAcceptAddressList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_to_address_list);
        showAcceptAddressList = (TextView) findViewById(R.id.show_accepted_address_list);
        backToComposeActivity = (Button) findViewById(R.id.back_to_compose_activity);
        // The caller must supply this extra; the loop below reads its length directly.
        String[] addresses = getIntent().getStringArrayExtra("addresses");
        StringBuffer sb = new StringBuffer();
        sb.append("这只是一个测试Activity!\n");
        for (int i = 0; i < addresses.length; i++) {
            sb.append(addresses[i]);
            sb.append("\n");
        }
        showAcceptAddressList.setText(sb.toString());
        backToComposeActivity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so it ends the screen the same way as the system
                // back key.
                onBackPressed();
            }
        });
        // getActionBar exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= 11) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
