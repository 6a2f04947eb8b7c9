/*
 * Forwards a list of OplusItem entries to the platform menu view that matches
 * VersionUtils.isAtLeastR(), converting each entry to that platform's item type first.
 */
package com.heytap.addon.widget;

import android.widget.RelativeLayout;

import com.color.widget.ColorItem;
import com.color.widget.ColorMenuView;
import com.heytap.addon.utils.VersionUtils;

import java.util.ArrayList;
import java.util.List;

public class OplusMenuView extends RelativeLayout {

    private com.oplus.widget.OplusMenuView oplusMenuView;

    private ColorMenuView colorMenuView;

    protected OplusMenuView() {
        super(null);
    }

    public void setItem(List<OplusItem> list) {
        if (VersionUtils.isAtLeastR()) {
            // A null input list stays a null list instead of becoming an empty one.
            List<com.oplus.widget.OplusItem> oplusItemList = null;
            if (list != null) {
                oplusItemList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    OplusItem item = list.get(i);
                    // Null entries are skipped, so three entries with one null give two items.
                    if (item != null) {
                        oplusItemList.add(item.toOplusItem());
                    }
                }
            }
            oplusMenuView.setItem(oplusItemList);
        } else {
            List<ColorItem> colorItemList = null;
            if (list != null) {
                colorItemList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    OplusItem item = list.get(i);
                    if (item != null) {
                        colorItemList.add(item.toColorItem());
                    }
                }
            }
            // The pre-R view takes the list through setColorItem instead of setItem.
            colorMenuView.setColorItem(colorItemList);
        }
    }


}
