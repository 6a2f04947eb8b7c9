// Stand-in for COUI's COUICardListHelper (vendor UI library, served by no registry): gives a card item the rounded
// background of its place in the card (1 head, 2 middle, 3 tail, 4 single).
package com.garberex.appcompat.cardlist;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.garberex.appcompat.contextutil.COUIContextUtil;

public class COUICardListHelper {
    public static final int HEAD = 1;
    public static final int MIDDLE = 2;
    public static final int TAIL = 3;
    public static final int FULL = 4;

    public static void setItemCardBackground(View view, int position) {
        float r = 16 * view.getResources().getDisplayMetrics().density;
        float top = position == HEAD || position == FULL ? r : 0;
        float bottom = position == TAIL || position == FULL ? r : 0;
        GradientDrawable background = new GradientDrawable();
        background.setColor(COUIContextUtil.getAttrColor(view.getContext(),
                android.R.attr.colorBackgroundFloating, 0xFFFFFFFF));
        background.setCornerRadii(new float[] {top, top, top, top, bottom, bottom, bottom, bottom});
        view.setBackground(background);
    }
}
