/*
 * Draws one recipient bubble: a text label beside a delete image. The label shows the contact's
 * name, or the address when the name is empty. The constructor inflates the layout and sizes, pads
 * and colours the label from resources, using a larger text size in easy home mode.
 * getExpectedWidth estimates the space the bubble needs, margins included, so a containing layout
 * can place it. refreshButton reloads the contact data, updates the label and caps its width from
 * that estimate.
 */
package com.android.email.activity.bubblelayout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.util.EmailFeature;

public class BubbleButton extends LinearLayout
{
    private TextView mTextView;
    private ImageView mDeleteImageView;
    private BubbleData mData;
    private LinearLayout mBubbleButtonLayout;
    private LinearLayout mBubbleButtonContentLayout;
    private View mView;
    /**
     * Cached result of the last getExpectedWidth call, margins included.
     */
    private int mExpectedWidth;

    public BubbleButton(Context context, BubbleData data)
    {
        super(context);
        mData = data;
        initButton(context);
    }

    /**
     * Returns an empty string rather than null when the label is missing or reading it throws.
     */
    public String getText()
    {
        String ret = "";
        try{
            if(mTextView != null){
                ret = mTextView.getText().toString();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void initButton(Context context)
    {
        // Inflated without a parent and then added, so this LinearLayout wraps the inflated
        // bubble.
        mView = LayoutInflater.from(getContext()).inflate(
                                R.layout.bubblebutton_layout, null);
        addView(mView);
        mBubbleButtonLayout = (LinearLayout)mView.findViewById(R.id.bubblebutton_layout);
        mBubbleButtonContentLayout = (LinearLayout)mView.findViewById(R.id.bubblebutton_content_layout);
        mTextView = (TextView)mBubbleButtonLayout.findViewById(R.id.bubblebutton_title);
        mDeleteImageView = (ImageView)mView.findViewById(R.id.bubblebutton_delete_image);
        // content description for the remove button
        String deleteButtonDescription = getResources().getString(R.string.delete_action);
        mDeleteImageView.setContentDescription(deleteButtonDescription);
        // The Samsung hover pop-up of type 1 is the view's tooltip: its description.
        mDeleteImageView.setTooltipText(deleteButtonDescription);

        // set focus for bubble list item for keyboard navigation
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus on the outer layout is handed to the inner content layout, so that layout
                // is the one drawn as focused.
                if (hasFocus && mBubbleButtonContentLayout != null) {
                    mBubbleButtonContentLayout.requestFocus();
                }
            }
        });
        
        // The name wins over the address; an empty or null name falls back to the address.
        String dataName = mData.getName();
        if (TextUtils.isEmpty(dataName)) {
            mTextView.setText(mData.getAddress());
        } else {
            mTextView.setText(dataName);
        }

        Resources res = getContext().getResources();

        if (EmailFeature.isEasyHomeMode(context)) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.message_compose_label_text_size_easymode));
        } else {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.message_compose_bubble_button_text_size));
        }

        setButtonBGResourceByGUIThemeOfPreference();

        mBubbleButtonContentLayout.setPaddingRelative(res.getDimensionPixelSize(R.dimen.bubblebutton_padding_left),
                res.getDimensionPixelSize(R.dimen.bubblebutton_padding_top),
                res.getDimensionPixelSize(R.dimen.bubblebutton_padding_right),
                res.getDimensionPixelSize(R.dimen.bubblebutton_padding_bottom));
        // Height is fixed by a dimension while width wraps the content; the margins are set
        // relative, so they swap sides in right-to-left layouts.
        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, res.getDimensionPixelSize(R.dimen.bubblebutton_height));
        setMinimumWidth(getSuggestedMinimumWidth());
        mlp.setMarginsRelative(res.getDimensionPixelSize(R.dimen.bubblebutton_margin_left),
                res.getDimensionPixelSize(R.dimen.bubblebutton_margin_top),
                res.getDimensionPixelSize(R.dimen.bubblebutton_margin_right),
                res.getDimensionPixelSize(R.dimen.bubblebutton_margin_bottom));
        setGravity(Gravity.CENTER);
        setFocusable(true);
        setLayoutParams(new LinearLayout.LayoutParams(mlp));
        int imagesize = res.getDimensionPixelSize(R.dimen.bubblebutton_height)
                - res.getDimensionPixelSize(R.dimen.bubblebutton_padding_top)
                - res.getDimensionPixelSize(R.dimen.bubblebutton_padding_right);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                imagesize, imagesize);
        lparams.setMarginsRelative(0, 0, 
                res.getDimensionPixelSize(R.dimen.bubblebutton_margin_right), 0);
    }

    private void setButtonBGResourceByGUIThemeOfPreference()
    {
        // Only sets a fixed dark grey label colour, whatever the theme.
        final int fontColor = Color.rgb(30, 30, 30);
        mTextView.setTextColor(fontColor);
    }

    public int getExpectedWidth()
    {
        int btnMinWidth = getSuggestedMinimumWidth();
        Resources res = getContext().getResources();
        // getWidth is zero before the first layout pass, which is why the measured text width is
        // used in that case.
        mExpectedWidth = getWidth();
        int exprectedTextWidth = 0;

        try{
            // Adds the text width, the right margin twice, the delete-image width and both
            // paddings. For example, 100px of text with a right margin of 4, an image of 24 and
            // paddings of 8 gives 100+4+4+24+8+8 = 148. A null text view leaves this at 0.
            exprectedTextWidth =(int) mTextView.getPaint().measureText(
                    mTextView.getText().toString())
                    + res.getDimensionPixelSize(R.dimen.bubblebutton_margin_right)
                    + res.getDimensionPixelSize(R.dimen.bubblebutton_margin_right)
                    + res.getDimensionPixelSize(R.dimen.bubblebutton_delete_button_width)
                    + res.getDimensionPixelSize(R.dimen.bubblebutton_padding_left)
                    + res.getDimensionPixelSize(R.dimen.bubblebutton_padding_right);
        }catch (NullPointerException e) {
        }

        // Keeps the larger of the laid-out width and the estimate, then raises the result to at
        // least the minimum width.
        if (mExpectedWidth == 0 || mExpectedWidth < exprectedTextWidth) {
            mExpectedWidth = exprectedTextWidth;
        }

        if (mExpectedWidth < btnMinWidth) {
            mExpectedWidth = btnMinWidth;
        }

        // Outer margins are added last, so callers get the full horizontal space including the
        // left and right margins.
        mExpectedWidth += res.getDimensionPixelSize(R.dimen.bubblebutton_margin_left)
                        + res.getDimensionPixelSize(R.dimen.bubblebutton_margin_right);

        return mExpectedWidth;
    }

    public BubbleData getBubbleData()
    {
        return mData;
    }

    public void refreshButton()
    {
        Resources res = getContext().getResources();

        // Subtracting the margins again gives the width of the bubble itself, measured from the
        // label text shown before the refresh below.
        int width = getExpectedWidth()
                        - res.getDimensionPixelSize(R.dimen.bubblebutton_margin_left)
                        - res.getDimensionPixelSize(R.dimen.bubblebutton_margin_right);
        mData.refreshContactInfo();
        String dataName = mData.getName();
        if (TextUtils.isEmpty(dataName)) {
            mTextView.setText(mData.getAddress());
        } else {
            mTextView.setText(dataName);
        }
        // Caps the label at that width so a longer refreshed name cannot widen it further.
        mTextView.setMaxWidth(width);
    }
}
