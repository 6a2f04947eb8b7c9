/*
 * A LinearLayout row that acts as Checkable by passing check state to a RadioButton child, so a
 * list in choice mode can check the row and the button shows it.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.email.R;

public class AccountSigTempLinearLayout extends LinearLayout  implements Checkable{
    private TextView mTitle;
    private TextView mSummary;
    private RadioButton mSelected;
    public AccountSigTempLinearLayout(Context context) {
        super(context);
    }
    public AccountSigTempLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public AccountSigTempLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {        
        // The child views are looked up only after inflation, so isChecked, setChecked and toggle
        // need this layout to be inflated from XML that contains sig_template_selected.
        super.onFinishInflate();
        mTitle = (TextView) findViewById(R.id.sig_template_title);
        mSummary = (TextView) findViewById(R.id.summary);
        mSelected = (RadioButton) findViewById(R.id.sig_template_selected);
    }
    @Override
    public boolean isChecked() {
        return mSelected.isChecked();
    }
    @Override
    public void setChecked(boolean checked) {
        mSelected.setChecked(checked);
    }
    @Override
    public void toggle() {
        mSelected.toggle();        
    } 
}
