/*
 * A search tab strip built on FilterSortView2. It creates one tab per name in a string-array
 * resource, tags each tab with its index, and selects the first tab. A click on a tab reports its
 * index to the listener, if one is set, and then marks that tab as selected. The listener is
 * called before the selection changes, and it is only told about clicks: setSelect called directly
 * does not notify it.
 */
package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.email.R;

import java.util.ArrayList;
import java.util.List;

import miuix.miuixbasewidget.widget.FilterSortView2;

/**
 * 搜索页tab的展示和交互
 */
public class MailSearchTab extends FilterSortView2 {

    protected OnTabSelectionChanged selectionListener;
    private String[] tabNames;
    private List tabViews = new ArrayList<>();

    public MailSearchTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs from the constructor. If the array is missing or empty, no tab is added and nothing is
     * selected, so setSelect(0) is never reached.
     */
    private void init(Context context) {
        tabNames = getResources().getStringArray(R.array.search_tabs_name_array);

        if(tabNames == null || tabNames.length == 0) return;

        int index = 0;
        for (String name:tabNames){
            addSearchTab(name, index);
            index++;
        }

        setSelect(0);

    }


    /**
     * The position is stored as a boxed Integer tag, and the click handler reads it back from
     * there. Passing true as fromClick marks the call as coming from a user click.
     */
    public void addSearchTab(String name, int position) {
        TabView tabView = addTab(name);
        tabView.setTag(position);
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null) {
                    selectionListener.onTabSelected((Integer)v.getTag(), true);
                }
                setSelect((Integer)v.getTag());
            }
        });
    }


    public void setSelect(int position) {
        setFilteredTab(position);
    }


    public void setTabSelectionListener(OnTabSelectionChanged selectionListener) {
        this.selectionListener = selectionListener;
    }


    public interface OnTabSelectionChanged {

        void onTabSelected(int index,
                           boolean fromClick);
    }
}
