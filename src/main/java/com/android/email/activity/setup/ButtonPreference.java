/*
 * A preference row whose layout holds one button labelled with the account "more settings" string.
 * Clicks go to a Callback set by the owner, and an optional key listener is attached to the same
 * button. setKeyHandler must run before the row is bound, since onBindView reads the listener
 * then; the callback is read later, at click time.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.android.email.R;

public class ButtonPreference extends Preference {
    private Callback mCallback;
    private Context mContext;
    private View.OnKeyListener mListener;

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCallback = null;
        mListener = null;
        setLayoutResource(R.layout.button_preference);
    }

    /** Called from system to do view's data binding. */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Button btn = (Button) view.findViewById(R.id.button);
        // When the bound layout has no button with this id, nothing is labelled or wired.
        if (btn != null) {
            btn.setText(mContext.getString(R.string.account_more_settings));
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // mCallback is read when the click happens, so setCallback must have run by
                    // then.
                    mCallback.onButtonClick();
                }
            });

            // The key listener is attached only when one was set before this bind.
            if (mListener != null) {
                btn.setOnKeyListener(mListener);
            }
        }
    }
    
    /**
     * Callback for owner activity for view.
     * 
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }
    
    public void setKeyHandler(View.OnKeyListener listener) {
        mListener = listener;
    }
    
    /**
     * Callback for owner activity for view.
     */
    public interface Callback {
        public void onButtonClick();
    }
}
