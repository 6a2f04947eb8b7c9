/*
 * Stacks a Cc and a Bcc RecipientLayout inflated from one layout. While Bcc is hidden the Cc row
 * carries the combined Cc/Bcc title; focusing the Cc input reveals the Bcc row and retitles Cc.
 * setBccVisible lets callers show or hide Bcc directly while keeping both titles in step.
 */
package com.android.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.android.email.R;
import com.android.email.chips.COUIRecipientEditTextView;

public class CcBccView extends LinearLayout implements COUIRecipientEditTextView.OnFocusChangeCallback {
    private RecipientLayout ccLayout;
    private RecipientLayout bccLayout;

    public CcBccView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CcBccView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CcBccView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.compose_cc_bcc_layout, this);

        this.ccLayout = findViewById(R.id.recipient_layout_cc);
        this.bccLayout = findViewById(R.id.recipient_layout_bcc);

        // 默认标题cc/bcc，展开后为cc
        this.ccLayout.setTitle(isBccVisible() ? R.string.cc : R.string.cc_bcc);
        this.ccLayout.getRecipientEditTextView().setOnFocusChangeCallback(this);
    }

    @Override
    public void onFocusChange(boolean isFocused) {
        // Only gaining focus while Bcc is hidden does anything; losing focus never hides Bcc
        // again.
        if (isFocused && !isBccVisible()) {
            setBccVisible(true);
            ccLayout.setTitle(isBccVisible() ? R.string.cc : R.string.cc_bcc);
        }
    }

    public boolean isBccVisible() {
        return bccLayout.getVisibility() == VISIBLE;
    }

    public void setBccVisible(boolean visible) {
        if (visible) {
            // Showing is skipped when Bcc is already visible, while hiding always resets the Cc
            // title even if Bcc was already hidden.
            if (!isBccVisible()) {
                bccLayout.setVisibility(VISIBLE);
                ccLayout.setTitle(R.string.cc);
                bccLayout.setTitle(R.string.bcc);
            }
        } else {
            bccLayout.setVisibility(GONE);
            ccLayout.setTitle(R.string.cc_bcc);
        }
    }
}
