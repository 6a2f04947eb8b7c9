/*
 * Image view that shows a sender picture and passes clicks and contact assignments to a
 * QuickContactBadge attached through setQuickContactBadge. Until a badge is attached, those calls
 * do nothing. showDefaultImage shows a placeholder drawable that is loaded once and cached.
 */
package com.android.email.browse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.QuickContactBadge;

import com.android.email.R;

/**
 * Contact image view that forwards clicks and contact assignments to an
 * attached {@link QuickContactBadge}, and can show a default placeholder image.
 */
@SuppressLint("AppCompatCustomView")
public class MessageHeaderContactBadge extends ImageView implements View.OnClickListener {
    private QuickContactBadge quickContactBadge;
    private Drawable placeholderDrawable;

    public MessageHeaderContactBadge(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageHeaderContactBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Registers itself as click listener so taps reach onClick, which forwards them to the
        // attached badge.
        setOnClickListener(this);
    }

    public void assignContactFromEmail(String emailAddress, boolean lazyLookup) {
        if (quickContactBadge != null) {
            quickContactBadge.assignContactFromEmail(emailAddress, lazyLookup);
        }
    }

    public void assignContactUri(Uri uri) {
        if (quickContactBadge != null) {
            quickContactBadge.assignContactUri(uri);
        }
    }

    public void showDefaultImage() {
        if (placeholderDrawable == null) {
            // Loaded on first use and reused, so repeated calls skip the resource lookup.
            placeholderDrawable = getResources().getDrawable(R.drawable.default_image);
        }
        setImageDrawable(placeholderDrawable);
    }

    @Override
    public void onClick(View view) {
        if (quickContactBadge != null) {
            quickContactBadge.onClick(view);
        }
    }

    /**
     * Passing null detaches the badge, turning clicks and assignments back into no-ops.
     */
    public void setQuickContactBadge(QuickContactBadge quickContactBadge) {
        this.quickContactBadge = quickContactBadge;
    }
}
