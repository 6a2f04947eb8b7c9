package com.android.email.activity.contact;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A contact row of the picker's search: the avatar, the name and the address (the searched text in bold in both),
 * and the globe that marks a contact found in a directory.
 */
public class ContactListItemView extends LinearLayout {

    private final ImageView mAvatar;
    private final TextView mName;
    private final TextView mAddress;
    private final ImageView mGlobalIcon;

    public ContactListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mAvatar = new com.android.email.view.CircleImageView(context);
        mAvatar.setId(com.android.email.R.id.contact_photo);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        addView(mAvatar, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        mName = new TextView(context);
        mAddress = new TextView(context);
        texts.addView(mName);
        texts.addView(mAddress);
        addView(texts, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mGlobalIcon = new ImageView(context);
        mGlobalIcon.setImageResource(android.R.drawable.ic_menu_mapmode);
        mGlobalIcon.setVisibility(GONE);
        addView(mGlobalIcon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setmGlobalIconVisibility(boolean visible) {
        mGlobalIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setNameText(String name, String query) {
        mName.setText(highlight(name, query));
    }

    public void setAddressText(String address, String query) {
        mAddress.setText(highlight(address, query));
    }

    public void setAvatarPhoto(Drawable avatar) {
        mAvatar.setImageDrawable(avatar);
    }

    /** The text with the first match of the query, ignoring case, in bold. */
    private static CharSequence highlight(String text, String query) {
        if (text == null || TextUtils.isEmpty(query)) {
            return text;
        }
        int start = text.toLowerCase().indexOf(query.toLowerCase());
        if (start < 0) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + query.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
