/*
 * A list row for one quick response that shows its text and switches between a selection mode,
 * with a checkbox, and a normal mode, with an arrow. Child views are looked up once in
 * onFinishInflate, so the row must be inflated from a layout containing those ids before any
 * setter runs. The row also holds the response's id and Uri for its owner to read back, without
 * using them itself. Selection state lives in the checkbox, whose content description is updated
 * together with its checked state so accessibility services announce the current state.
 */
package com.huawei.email.activity.setup;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baseutils.LogUtils;

public class QuickResponseItem extends RelativeLayout {

    private TextView mResponseText;

    public QuickResponseItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QuickResponseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickResponseItem(Context context) {
        super(context);
    }

    /**
     * Stays 0 until setResponseId is called.
     */
    private long mId;

    private ImageView mArrow;

    private Uri mUri;

    private View mDivider;

    private CheckBox mCheckbox;

    @Override
    protected void onFinishInflate() {
        // Looked up before super.onFinishInflate, so the fields are ready by the time the
        // inflation callback completes.
        mResponseText = (TextView) findViewById(R.id.quick_response_content);
        mCheckbox = (CheckBox) findViewById(R.id.quick_response_check);
        mArrow = (ImageView) findViewById(R.id.quick_response_arrow);
        mDivider = findViewById(R.id.divider_line);
        super.onFinishInflate();
    }

    /**
     * Set quick response
     * @param response the response text, ignored if empty
     */
    public void setResponse(String response) {
        // A null or empty response leaves the previously shown text unchanged.
        if (TextUtils.isEmpty(response)) {
            LogUtils.w("QuickResponseItem", "setResponse->response is empty");
            return;
        }
        mResponseText.setText(response);
    }

    public String getResponse() {
        return mResponseText.getText().toString();
    }

    /**
     * Selection mode: the checkbox replaces the arrow; hidSelectView reverses this, so exactly one
     * of the two is shown.
     */
    public void showSelectView() {
        mCheckbox.setVisibility(View.VISIBLE);
        mArrow.setVisibility(View.GONE);
    }

    public void hidSelectView() {
        mCheckbox.setVisibility(View.GONE);
        mArrow.setVisibility(View.VISIBLE);
    }

    /**
     * The checked state and its spoken description are set together, so they always match.
     */
    public void setItemSelected(boolean isSelected) {
        mCheckbox.setChecked(isSelected);
        String description = isSelected ? getContext().getString(
                R.string.desc_response_item_selected) : getContext().getString(
                R.string.desc_response_item_unselected);
        mCheckbox.setContentDescription(description);
    }

    /**
     * Reads the checkbox itself, so it reflects user taps as well as setItemSelected.
     */
    public boolean isItemSelected() {
        return mCheckbox.isChecked();
    }

    public void setResponseUri(Uri uri) {
        mUri = uri;
    }

    public Uri getResponseUri() {
        return mUri;
    }

    public void setResponseId(long id) {
        mId = id;
    }

    public long getResponseId() {
        return mId;
    }

    /**
     * Hidden rows use GONE, so the divider takes no space.
     */
    public void showDivider(boolean show) {
        mDivider.setVisibility(show ? VISIBLE : GONE);
    }
}
