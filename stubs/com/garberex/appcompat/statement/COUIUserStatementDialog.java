// Stand-in for COUI's COUIUserStatementDialog (vendor UI library, served by no registry): the first-start notice
// panel (logo, title, app name, statement, protocol text, an agree button and an exit button).
package com.garberex.appcompat.statement;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garberex.appcompat.panel.COUIBottomSheetDialog;

public class COUIUserStatementDialog extends COUIBottomSheetDialog {
    public interface OnButtonClickListener {
        void onBottomButtonClick();

        void onExitButtonClick();
    }

    private final ImageView logoView;
    private final TextView titleView;
    private final TextView appNameView;
    private final TextView statementView;
    private final TextView protocolView;
    private final Button bottomButton;
    private final Button exitButton;
    private OnButtonClickListener onButtonClickListener;

    public COUIUserStatementDialog(Context context) {
        this(context, 0);
    }

    public COUIUserStatementDialog(Context context, int theme) {
        super(context, theme);
        Context c = getContext();
        int pad = (int) (24 * c.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, 0, pad, pad);
        logoView = new ImageView(c);
        root.addView(logoView, new LinearLayout.LayoutParams(pad * 2, pad * 2));
        titleView = addText(root, 20);
        appNameView = addText(root, 14);
        ScrollView scroll = new ScrollView(c);
        statementView = new TextView(c);
        statementView.setMovementMethod(COUILinkMovementMethod.INSTANCE);
        scroll.addView(statementView);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        protocolView = addText(root, 12);
        protocolView.setMovementMethod(COUILinkMovementMethod.INSTANCE);
        bottomButton = new Button(c);
        bottomButton.setOnClickListener(v -> {
            if (onButtonClickListener != null) onButtonClickListener.onBottomButtonClick();
        });
        root.addView(bottomButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        exitButton = new Button(c, null, android.R.attr.borderlessButtonStyle);
        exitButton.setOnClickListener(v -> {
            if (onButtonClickListener != null) onButtonClickListener.onExitButtonClick();
        });
        root.addView(exitButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private TextView addText(LinearLayout root, int sizeSp) {
        TextView view = new TextView(root.getContext());
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(view);
        return view;
    }

    public void setLogoDrawable(Drawable drawable) {
        logoView.setImageDrawable(drawable);
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public void setAppName(CharSequence text) {
        appNameView.setText(text);
    }

    public void setStatement(CharSequence text) {
        statementView.setText(text);
    }

    public void setProtocolText(CharSequence text) {
        protocolView.setText(text);
    }

    public void setBottomButtonText(CharSequence text) {
        bottomButton.setText(text);
    }

    public void setExitButtonText(CharSequence text) {
        exitButton.setText(text);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        onButtonClickListener = listener;
    }
}
