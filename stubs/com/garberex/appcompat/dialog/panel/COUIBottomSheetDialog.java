// Stand-in for COUI's older COUIBottomSheetDialog package (vendor UI library, served by no registry): the bottom
// sheet panel with a bar of up to three buttons under its content and a nudge animation.
package com.garberex.appcompat.dialog.panel;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class COUIBottomSheetDialog extends com.garberex.appcompat.panel.COUIBottomSheetDialog {
    private LinearLayout buttonBar;

    public COUIBottomSheetDialog(Context context) {
        super(context);
    }

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Buttons with a null text are left out; vertical stacks them. */
    public void setBottomButtonBar(boolean vertical, String leftText, View.OnClickListener leftListener,
            String centerText, View.OnClickListener centerListener, String rightText,
            View.OnClickListener rightListener) {
        if (buttonBar != null) getDragableLinearLayout().removeView(buttonBar);
        buttonBar = new LinearLayout(getContext());
        buttonBar.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        addButton(leftText, leftListener, vertical);
        addButton(centerText, centerListener, vertical);
        addButton(rightText, rightListener, vertical);
        getDragableLinearLayout().addView(buttonBar);
    }

    private void addButton(String text, View.OnClickListener listener, boolean vertical) {
        if (text == null) return;
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        buttonBar.addView(button, vertical
                ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }

    /** Nudges the panel up and back to show that it stays open. */
    public void doFeedbackAnimation() {
        View panel = getDragableLinearLayout();
        float offset = -8 * panel.getResources().getDisplayMetrics().density;
        panel.animate().translationY(offset).setDuration(100)
                .withEndAction(() -> panel.animate().translationY(0).setDuration(100).start()).start();
    }
}
