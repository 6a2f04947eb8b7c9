/*
 * A preference category laid out as a single bottom button, labelled with the remove-account
 * string, whose clicks are forwarded to a caller-supplied callback.
 */
package com.velberia.email.activity.setup;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.Button;

import com.android.email.R;

public class BottomBtnPreference extends PreferenceCategory {

    private ClickedCallback mCallback;

    public interface ClickedCallback {
        void onClicked();
    }

    public BottomBtnPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.bottom_btn_preference);
    }

    public void setClieckedCallback(ClickedCallback callback){
        mCallback = callback;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Button bottomButton = view.findViewById(R.id.next);
        bottomButton.setText(R.string.remove_account);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the callback with no null check, so setClieckedCallback must run before
                // the bound button can be pressed.
                mCallback.onClicked();
            }
        });

    }
}
