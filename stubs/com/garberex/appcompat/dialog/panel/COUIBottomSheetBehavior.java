// Stand-in for COUI's COUIBottomSheetBehavior (vendor UI library, served by no registry): a Material bottom sheet
// behavior that asks its panel drag listener when a drag starts; a listener answering true keeps the sheet open.
package com.garberex.appcompat.dialog.panel;

import android.view.View;

import androidx.annotation.NonNull;

import com.garberex.appcompat.panel.COUIPanelDragListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class COUIBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    private COUIPanelDragListener panelDragListener;

    public COUIBottomSheetBehavior() {
        addBottomSheetCallback(new BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == STATE_DRAGGING && panelDragListener != null && panelDragListener.onDragWhileEditing()) {
                    setState(STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    public void setPanelDragListener(COUIPanelDragListener listener) {
        panelDragListener = listener;
    }
}
