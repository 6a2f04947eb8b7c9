/*
 * Lays out an optional label to the left of a wrapping group of address views for a message
 * header. setAddresses adds one AddressTextView per address to the inner TextGroupLayout and
 * mirrors their joined text as its content description. clearAddresses removes them, and
 * showEmptyAddress fills an empty group with a single placeholder. Line-height, overflow and
 * single-line calls go straight to the inner group. The animation flag decides whether the label
 * and this layout animate along with the addresses.
 */
package com.android.email.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.mail.Address;

public class AddressGroupLayout extends LinearLayout {
    private TextView labelView;
    private TextGroupLayout addressesLayout;
    /**
     * Decides whether setAnimation also applies to the label and this layout; the address group
     * always receives the animation.
     */
    private Boolean firstLineHasAnimation = true;

    public AddressGroupLayout(Context context) {
        this(context, null);
    }

    public AddressGroupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddressGroupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        labelView = new TextView(getContext());
        labelView.setTextColor(ColorStateList.valueOf(0x73000000));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Stays hidden until setLabel gets non-empty text, so a group without a label takes no
        // room.
        labelView.setVisibility(View.GONE);

        addressesLayout = new TextGroupLayout(getContext());
        addressesLayout.setTextColor(ColorStateList.valueOf(0xFF1368FB));
        addressesLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addressesLayout.setMediumFontFamily();
        addressesLayout.setLineSpacing(getContext().getResources()
                .getDimensionPixelSize(R.dimen.message_view_header_address_inner_line_spacing));

        LayoutParams labelParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.rightMargin = getContext().getResources()
                .getDimensionPixelSize(R.dimen.message_view_header_address_label_margin_right);

        addView(labelView, labelParams);
        addView(addressesLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setAddresses(Address[] addresses) {
        // A null or empty array does nothing, leaving any existing address views and the content
        // description unchanged.
        if (addresses == null || addresses.length <= 0) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Views are appended, so earlier addresses stay until clearAddresses; only the final one
        // is marked last, so separators go between addresses.
        for (int i = 0; i < addresses.length; i++) {
            Address address = addresses[i];
            AddressTextView textView = new AddressTextView(getContext());
            textView.setInfo(getContext().getString(R.string.to));
            textView.setAddress(address, i == addresses.length - 1);
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            addressesLayout.addView(textView);
            // Collects each view's displayed text with its separator, so addresses A and B give
            // the description "A, B", matching the visible line.
            stringBuilder.append(textView.getText());
        }
        addressesLayout.setContentDescription(stringBuilder.toString());
    }

    public void showEmptyAddress() {
        // The placeholder is added only to an empty group. Afterwards hasAddresses returns true,
        // because it counts the placeholder as a child.
        if (!hasAddresses()) {
            AddressTextView emptyAddressTextView = new AddressTextView(getContext());
            emptyAddressTextView.setEmptyAddress(new Address(getContext()
                    .getString(R.string.hint_none)));
            addressesLayout.addView(emptyAddressTextView);
        }
    }

    public boolean isLayoutTruncated() {
        return addressesLayout.isOverflowed();
    }

    public void clearAddresses() {
        addressesLayout.removeAllViews();
    }

    public boolean hasAddresses() {
        return addressesLayout.getChildCount() > 0;
    }

    public int getAllLinesHeight() {
        return addressesLayout.getAllLinesHeight();
    }

    public int getSingleLineHeight() {
        return addressesLayout.getSingleLineHeight();
    }

    @Override
    public void setAnimation(Animation animation) {
        addressesLayout.setAnimation(animation);
        // With the flag off, only the inner group animates; that group was given the same flag
        // through setFirstLineHasAnimation.
        if (firstLineHasAnimation) {
            labelView.setAnimation(animation);
            super.setAnimation(animation);
        }
    }

    public void setFirstLineHasAnimation(boolean hasAnimation) {
        firstLineHasAnimation = hasAnimation;
        addressesLayout.setFirstLineHasAnimation(firstLineHasAnimation);
    }

    public void setIsSingleLine(boolean isSingleLine) {
        addressesLayout.setIsSingleLine(isSingleLine);
    }

    public void setLabel(String label) {
        // Null or empty text is ignored, so an earlier label and its visibility are kept.
        if (!TextUtils.isEmpty(label)) {
            labelView.setText(label);
            labelView.setVisibility(View.VISIBLE);
        }
    }
}
