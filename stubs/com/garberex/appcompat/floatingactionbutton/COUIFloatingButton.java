// Stand-in for COUI's COUIFloatingButton (vendor UI library, served by no registry): a frame holding the main
// floating action button; a tap on it goes to the change listener's main action.
package com.garberex.appcompat.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class COUIFloatingButton extends FrameLayout {
    public interface OnChangeListener {
        boolean onMainActionSelected();

        void onToggleChanged(boolean isChecked);
    }

    private final FloatingActionButton mainFloatingButton;
    private OnChangeListener onChangeListener;

    public COUIFloatingButton(Context context) {
        this(context, null);
    }

    public COUIFloatingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mainFloatingButton = new FloatingActionButton(context);
        ShapeDrawable icon = new ShapeDrawable(new OvalShape()); // placeholder art: a white circle of 24dp
        int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
        icon.setIntrinsicWidth(size);
        icon.setIntrinsicHeight(size);
        icon.getPaint().setColor(Color.WHITE);
        mainFloatingButton.setImageDrawable(icon);
        mainFloatingButton.setOnClickListener(v -> {
            if (onChangeListener != null) onChangeListener.onMainActionSelected();
        });
        addView(mainFloatingButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The host has no seamless (shared surface) activity animation. */
    public static boolean supportSeamlessAnimation() {
        return false;
    }

    public Bundle getSeamlessViewBundle() {
        return new Bundle();
    }

    public FloatingActionButton getMainFloatingButton() {
        return mainFloatingButton;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        onChangeListener = listener;
    }
}
