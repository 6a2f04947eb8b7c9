/*
 * Inflates a layout holding a button and a progress bar into this view, hands callers' click
 * listeners to that inner button, and swaps the button's background when its clickability changes.
 */
package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.email.R;

public class MessageDownloadButton extends RelativeLayout {
    
    private View mRootView;
    private Button mButton;
    private View.OnClickListener mListener;
    private ProgressBar mProgressBar;

    public MessageDownloadButton(Context context) {
        // Passes null attributes so the view is built through the two-argument constructor.
        this(context, null);
    }

    public MessageDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public MessageDownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(Context context) {
        // With attachToRoot true, the layout becomes a child of this view and inflate returns this
        // view itself.
        mRootView = LayoutInflater.from(context).inflate(R.layout.down_load_whole_body, this, true);
        mButton = (Button)mRootView.findViewById(R.id.download_whole_email_body);
        mProgressBar = (ProgressBar)mRootView.findViewById(R.id.loading_progress);
        
    }
    @Override
    public void setClickable(boolean clickable) {
        // Only the inner button changes, and only while this view is VISIBLE; the superclass is
        // never called, so the container's own clickable state stays untouched.
        if(MessageDownloadButton.this.getVisibility() == VISIBLE) {
            mButton.setClickable(clickable);
            if(!clickable){
                mButton.setBackgroundResource(R.drawable.load_whole_btn_pressed);
            }else {
                mButton.setBackgroundResource(R.drawable.secure_download_whole_email_btn_selector);
            }
        }
    }
    
    public void setListener(View.OnClickListener listener) {
        mListener = listener;
        // Clicks are handled by the inner button, not by this layout.
        mButton.setOnClickListener(mListener);
    }

}
