// Stand-in for COUI's COUIListDialogAdapter (vendor UI library, served by no registry): list dialog rows, each a
// title in its own text style.
package com.garberex.appcompat.dialog.adapter;

import android.content.Context;

public class COUIListDialogAdapter extends SummaryAdapter {
    public COUIListDialogAdapter(Context context, CharSequence[] items, int[] textAppearances) {
        super(context, false, false, items, null, textAppearances);
    }
}
