/*
 * Inflates cc_bcc_view, always shows the Cc row and shows the Bcc row on request, labelling Cc
 * with a combined label while Bcc is hidden. updateRecipientViews is the only method that changes
 * the rows' visibility. On large screens it also caps each label's width and gives the entry field
 * at least the label's height, using posted runnables because sizes exist only after layout.
 * bccShown makes the Bcc alignment be scheduled only once.
 */
package com.velberia.mail.compose;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.mail.utils.ActionBarUtils;

import recipient.RecipientLabels;

/**
 * Encapsulates the appropriate logic to show, add, and remove a recipient field.
 */
public class CcBccView extends RelativeLayout {

    private final TextView bcc;
    private final View bccContent;
    private final TextView cc;
    private final View ccContent;
    private final TextView ccLabel;
    private final TextView bccLabel;
    private boolean bccShown = false;

    public CcBccView(Context c, AttributeSet attrs) {
        this(c, attrs, -1);
    }

    public CcBccView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);

        // Inflating into this view is what makes the findViewById calls below find the children.
        LayoutInflater.from(c).inflate(R.layout.cc_bcc_view, this);

        ccContent = findViewById(R.id.cc_content);
        bccContent = findViewById(R.id.bcc_content);

        ccLabel = (TextView) findViewById(R.id.cc_label);
        bccLabel = (TextView) findViewById(R.id.bcc_label);
        cc = (TextView) findViewById(R.id.cc);
        bcc = (TextView) findViewById(R.id.bcc);

        ccLabel.setText(RecipientLabels.getCcBccLabel(c));

        if (ActionBarUtils.isLargeScreen()) {
            alignLabelHeights(cc, ccLabel);
        }
    }

    /**
     * Fades the Bcc row's alpha from 0 to 1 over fadein_cc_bcc_dur; it does not change visibility
     * itself.
     */
    private void fadeInBcc(boolean updateCc) {
        final int duration = getResources().getInteger(R.integer.fadein_cc_bcc_dur);

        final ObjectAnimator bccFader = ObjectAnimator.ofFloat(bccContent, "alpha", 0, 1);
        bccFader.setDuration(duration);

        bccFader.start();
    }

    /**
     * Uses two posts. The first runs after layout, when the parent width is known, and caps the
     * label at 30% of it, e.g. a 1000 px parent gives 300 px. The second waits for the label to
     * re-layout with that cap before its height is read. A zero width or height skips that step.
     */
    private void alignLabelHeights(final TextView entry, final TextView label) {
        if (label != null) {
            // Post a layout change so we can read the new height.
            label.post(new Runnable() {
                @Override
                public void run() {
                    View par = (View) label.getParent();
                    if (par != null) {
                        int maxWidth = par.getWidth();
                        if (maxWidth > 0) {
                            label.setMaxWidth((int) (maxWidth * 0.3f));
                        }
                    }

                    // Once laid out, give the entry the label's height.
                    label.post(new Runnable() {
                        @Override
                        public void run() {
                            alignLabelHeights(label, entry);
                        }
                    });
                }

                /**
                 * If the height is nonzero then set it.
                 */
                private void alignLabelHeights(TextView entry, TextView label) {
                    int height = entry.getHeight();
                    if (height > 0 && label != null) {
                        label.setMinHeight(height);
                    }
                }
            });
        }
    }

    public boolean isBccVisible() {
        return bccContent.getVisibility() == View.VISIBLE;
    }

    /**
     * Only bccVisible decides whether the Bcc row shows and which text the Cc label gets.
     */
    public void updateRecipientViews(boolean animate, boolean ccVisible, boolean bccVisible) {
        if(bccVisible) {
            ccLabel.setText(RecipientLabels.getCcLabel(getContext()));
        }
        else {
            ccLabel.setText(RecipientLabels.getCcBccLabel(getContext()));
        }

        ccContent.setVisibility(View.VISIBLE);
        bccContent.setVisibility(bccVisible ? View.VISIBLE : View.GONE);

        // Set alignment again
        if (ActionBarUtils.isLargeScreen()) {
            // Bcc alignment is scheduled the first time Bcc appears on a large screen; Cc is
            // re-aligned on every call because its label text may have changed.
            if (bccVisible && !bccShown) {
                alignLabelHeights(bcc, bccLabel);
                bccShown = true;
            }
            alignLabelHeights(cc, ccLabel);
        }

        if (animate) {
            fadeInBcc(true);
        } else {
            // Without animation, the Bcc alpha is forced to 1 so the row is never left faded.
            if (bccVisible) {
                bccContent.setAlpha(1f);
            }
            requestLayout();
        }
    }
}
