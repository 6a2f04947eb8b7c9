/*
 * EditText that restores the soft keyboard after its window regains focus, if the keyboard was up
 * when focus was lost. A broadcast receiver, registered while the window is visible, records from
 * each broadcast whether the input window is shown and when it was last hidden.
 * onWindowFocusChanged saves that state on focus loss and, on regain, calls handleKeypad(true).
 */
package com.android.email.activity.override_framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CustomEditText extends EditText{

    /**
     * Milliseconds: a keyboard hidden less than this long before focus loss still counts as shown.
     */
    private final int THREASHHOLD = 200;
    private IntentFilter mSipIntentFilter;

    /**
     * Last visibility reported by broadcast; false until one arrives.
     */
    boolean mIsKeypadShown = false;
    /**
     * Set on focus loss and read on focus regain; it is not cleared after the keyboard is reshown.
     */
    boolean mIsKyepadShownBeforeFocusLost = false;

    /**
     * System time of the last broadcast reporting the keyboard hidden; 0 until then.
     */
    private long mSipHiddenTime = 0;

    private BroadcastReceiver mSipReceiver;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onWindowVisibilityChanged (int visibility){
        super.onWindowVisibilityChanged(visibility);
        // Registration follows window visibility, so no broadcasts are handled while the window is
        // hidden.
        if(visibility == View.VISIBLE){
            setSipBroadcastReceiver();
        }else{
            try {
                getContext().unregisterReceiver(mSipReceiver);
            } catch (Exception e) {
                // receiver may not be registered
            }

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus){
        super.onWindowFocusChanged(hasWindowFocus);
         // The else branch also runs when focus returns with nothing pending, which refreshes the
         // saved state.
         if(hasWindowFocus && mIsKyepadShownBeforeFocusLost){
            handleKeypad(true);
        }else{
            mIsKyepadShownBeforeFocusLost = mIsKeypadShown;

            // Example: hidden at t=1000 and focus lost at t=1150 gives 150 < 200, so the keyboard
            // is restored on regain.
            if(System.currentTimeMillis()-mSipHiddenTime < THREASHHOLD){
                mIsKyepadShownBeforeFocusLost = true;
            }

        }


    }

    private void setSipBroadcastReceiver(){

        // The filter and receiver are created once and reused, so unregisterReceiver gets the same
        // instance that was registered.
        if(mSipIntentFilter == null){
            mSipIntentFilter = new IntentFilter();
            mSipIntentFilter.addAction("ResponseAxT9Info");
        }
        if(mSipReceiver == null){
            mSipReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra counts as shown.
                    mIsKeypadShown = intent.getBooleanExtra("AxT9IME.isVisibleWindow",true);
                    if(mIsKeypadShown==false){
                        mSipHiddenTime = System.currentTimeMillis();
                    }
                }
            };
        }
        getContext().registerReceiver(mSipReceiver,mSipIntentFilter);
    }

    private void handleKeypad(boolean show) {
         InputMethodManager imm = InputMethodManager.peekInstance();
         if (show) {
             // Does nothing if the keyboard is already up. Otherwise viewClicked is issued before
             // showSoftInput.
             // The Samsung isInputMethodShown: the window shows the keyboard (its ime insets).
             if((getRootWindowInsets() != null
                     && getRootWindowInsets().isVisible(android.view.WindowInsets.Type.ime())) == false){
                 imm.viewClicked(this);
                 // The accessory keyboard state is the platform's hardware keyboard state: 1 when one is attached
                 if ((getResources().getConfiguration().hardKeyboardHidden
                         == android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO ? 1 : 0) == 0) {
                     imm.showSoftInput(this, 0);
                 }
             }

         } else {
             // Hides the keyboard for this view's window when show is false.
             imm.hideSoftInputFromWindow(getWindowToken(), 0);
         }


    }

}
