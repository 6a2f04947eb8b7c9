/*
 * A RecyclerView whose top fading strength is zero, so only the bottom edge can fade. Its focus
 * search returns null instead of letting IllegalArgumentException escape.
 */
package com.velberia.mail.ui.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BottomFadeRecyclerView extends RecyclerView {
    public BottomFadeRecyclerView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 0;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        try {
            return super.focusSearch(focused, direction);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
