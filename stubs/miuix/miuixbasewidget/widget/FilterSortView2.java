// Stand-in for the MIUIX UI library's FilterSortView2 (Xiaomi's UI library, served by no registry): a row of tabs of
// which one is the filter in force; only the members MailSearchTab calls.
package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FilterSortView2 extends LinearLayout {
    public FilterSortView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView addTab(CharSequence name) {
        TabView tab = new TabView(getContext());
        tab.setText(name);
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return tab;
    }

    public void setFilteredTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public static class TabView extends TextView {
        public TabView(Context context) {
            super(context);
        }
    }
}
