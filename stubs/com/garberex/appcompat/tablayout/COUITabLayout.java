// Stand-in for COUI's COUITabLayout (vendor UI library, served by no registry): a scrolling row of text tabs; a tap
// selects a tab, and the tab selected listeners hear selection, reselection and unselection.
package com.garberex.appcompat.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class COUITabLayout extends HorizontalScrollView {
    public interface OnTabSelectedListener {
        void onTabSelected(COUITab tab);

        void onTabUnselected(COUITab tab);

        void onTabReselected(COUITab tab);
    }

    private final LinearLayout tabStrip;
    private final List<COUITab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private COUITab selectedTab;
    private boolean updateIndicatorPosition;

    public COUITabLayout(Context context) {
        this(context, null);
    }

    public COUITabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUITabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public COUITab newTab() {
        COUITab tab = new COUITab();
        tab.parent = this;
        return tab;
    }

    public void addTab(COUITab tab) {
        addTab(tab, tabs.isEmpty());
    }

    public void addTab(COUITab tab, boolean setSelected) {
        tab.parent = this;
        tab.position = tabs.size();
        tabs.add(tab);
        updateTabViews();
        if (setSelected) selectTab(tab, true);
    }

    public void removeAllTabs() {
        tabs.clear();
        selectedTab = null;
        tabStrip.removeAllViews();
    }

    public int getTabCount() {
        return tabs.size();
    }

    public COUITab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return selectedTab == null ? -1 : selectedTab.position;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.remove(listener);
    }

    public void setUpdateindicatorposition(boolean update) {
        updateIndicatorPosition = update;
    }

    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        setScrollPosition(position, positionOffset, updateSelectedText, true);
    }

    void setScrollPosition(int position, float positionOffset, boolean updateSelectedText, boolean updateIndicator) {
        if (position < 0 || position >= tabStrip.getChildCount()) return;
        smoothScrollTo(tabStrip.getChildAt(position).getLeft(), 0);
        if (updateSelectedText) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    void selectTab(COUITab tab, boolean updateIndicator) {
        COUITab previous = selectedTab;
        if (previous == tab) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.onTabReselected(tab);
            return;
        }
        selectedTab = tab;
        if (tab != null) setScrollPosition(tab.position, 0f, true, updateIndicator);
        if (previous != null) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.onTabUnselected(previous);
        }
        if (tab != null) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.onTabSelected(tab);
        }
    }

    void updateTabViews() {
        tabStrip.removeAllViews();
        for (COUITab tab : tabs) {
            TextView view = new TextView(getContext());
            view.setText(tab.getText());
            view.setGravity(Gravity.CENTER);
            int pad = (int) (16 * getResources().getDisplayMetrics().density);
            view.setPadding(pad, 0, pad, 0);
            view.setSelected(tab == selectedTab);
            view.setOnClickListener(v -> selectTab(tab, true));
            tabStrip.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
