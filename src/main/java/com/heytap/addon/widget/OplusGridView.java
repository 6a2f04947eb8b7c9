/*
 * Wraps a grid view that is either the com.oplus OplusGridView or the ColorGridView, and
 * VersionUtils.isAtLeastR() picks one on each call. setAppInfo converts a two-dimensional
 * OplusItem array into the matching platform item array, keeps its jagged row lengths, and passes
 * the result to that delegate.
 */
package com.heytap.addon.widget;

import android.view.View;

import com.color.widget.ColorGridView;
import com.color.widget.ColorItem;
import com.heytap.addon.utils.VersionUtils;

public class OplusGridView extends View {

    public static int columnCount;

    private com.oplus.widget.OplusGridView oplusGridView;

    private ColorGridView colorGridView;

    protected OplusGridView() {
        // Passes a null Context to View.
        super(null);
    }

    static {
        // Both branches set four columns, so columnCount does not depend on the version check.
        if (VersionUtils.isAtLeastR()) {
            columnCount = 4;
        } else {
            columnCount = 4;
        }
    }

    public ColorGridView getColorGridView() {
        return colorGridView;
    }

    public com.oplus.widget.OplusGridView getOplusGridView() {
        return oplusGridView;
    }

    public void setAppInfo(OplusItem[][] array) {
        // A null array, null row or null item throws NullPointerException; an empty array produces
        // an empty array that is still passed on.
        int rowCount = array.length;
        if (VersionUtils.isAtLeastR()) {
            com.oplus.widget.OplusItem[][] oplusItems = new com.oplus.widget.OplusItem[rowCount][];
           for (int j= 0;j<rowCount;j++){
               // Each output row gets its input row's length, so rows of 3 and 1 items give rows
               // of 3 and 1.
               oplusItems[j] = new com.oplus.widget.OplusItem[array[j].length];
               for (int k = 0;k<array[j].length;k++){
                   // Whatever toOplusItem returns is copied, null included; entries are not
                   // skipped.
                   oplusItems[j][k] =array[j][k].toOplusItem();
               }
           }
           oplusGridView.setAppInfo(oplusItems);
        } else {
            ColorItem[][] colorItems = new ColorItem[rowCount][];
            for (int j= 0;j<rowCount;j++){
                colorItems[j] = new ColorItem[array[j].length];
                for (int k = 0;k<array[j].length;k++){
                    colorItems[j][k] =array[j][k].toColorItem();
                }
            }
            colorGridView.setAppInfo(colorItems);
        }
    }

}
