package com.android.pgp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.email.R;

/**
 * This class process and logic for key listing on profile
 *
 */
public class ItemView extends LinearLayout implements Checkable {

    private TextView muserName;
    private TextView muserEmail;
    private TextView mkeyId;
    private TextView mexpiryDate;
    private RadioButton mradiobtn;

    /**
     * List item constructor
     *
     * @param context
     * @param attrs
     */
    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This method returns whether the radio button is checked.
     */
    @Override
    public final boolean isChecked() {
        final RadioButton check = findRadioButton();
        // With no radio button the item reads as unchecked, and setChecked and toggle do nothing.
        return (check != null) ? check.isChecked() : false;
    }

    /**
     * This method set the checked widget after operation.
     */
    @Override
    public final void setChecked(final boolean checked) {

        final RadioButton check = findRadioButton();
        if (check != null) {
            check.setChecked(checked);
        }
    }

    /**
     * This method toggle between the selection of key.
     */
    @Override
    public final void toggle() {
        final RadioButton check = findRadioButton();
        if (check != null) {
            check.toggle();
        }
    }

    /**
     * This method returns the radio button of this item, or null if there is none.
     */
    private RadioButton findRadioButton() {
        // Looked up on every call instead of using mradiobtn, so the result follows the current
        // child.
        View check = findViewById(R.id.radio_btn);
        // instanceof is false for null, so a missing view and a view of another type both give
        // null.
        check = ((check != null) && (check instanceof RadioButton)) ? check : null;
        return (RadioButton) check;
    }

    /**
     * This method looks up the list item views for the key details.
     */
    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation has finished, so they are looked up here and not
        // in the constructor.
        muserName = (TextView) findViewById(R.id.key_user_name);
        muserEmail = (TextView) findViewById(R.id.key_user_email);
        mkeyId = (TextView) findViewById(R.id.user_key_id);
        mexpiryDate = (TextView) findViewById(R.id.key_expiry);
        mradiobtn = (RadioButton) findViewById(R.id.radio_btn);
        muserName.setText("test");

    }
}
