// Stand-in for the Huawei framework's SubTabWidget (huawei.android.widget, the device's UI framework, which no registry
// serves): a row of tabs, one of them selected; a tap selects a tab and tells its listener.
package huawei.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SubTabWidget extends LinearLayout {

    /** Told when a tab is selected. */
    public interface SubTabListener {
        void onSubTabSelected(SubTab subTab);
    }

    /** One tab: its title, id and listener. */
    public class SubTab {
        final TextView mView;
        private SubTabListener mListener;

        SubTab(CharSequence text) {
            mView = new TextView(getContext());
            mView.setText(text);
            mView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            mView.setPadding(padding, padding, padding, padding);
            mView.setOnClickListener(v -> selectSubTab(this));
        }

        public void setSubTabId(int id) {
            mView.setId(id);
        }

        public int getSubTabId() {
            return mView.getId();
        }

        public void setSubTabListener(SubTabListener listener) {
            mListener = listener;
        }
    }

    private final List<SubTab> mSubTabs = new ArrayList<>();
    private SubTab mSelected;

    public SubTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public SubTab newSubTab(CharSequence text) {
        return new SubTab(text);
    }

    /** Adds the tab at the end of the row; a selected one becomes the selected tab. */
    public void addSubTab(SubTab subTab, boolean setSelected) {
        mSubTabs.add(subTab);
        addView(subTab.mView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (setSelected || mSelected == null) {
            selectSubTab(subTab);
        }
    }

    public SubTab getSubTabAt(int position) {
        return mSubTabs.get(position);
    }

    public int getSubTabCount() {
        return mSubTabs.size();
    }

    /** Marks the tab selected (its title in bold) and tells its listener. */
    public void selectSubTab(SubTab subTab) {
        boolean changed = subTab != mSelected;
        mSelected = subTab;
        for (SubTab tab : mSubTabs) {
            tab.mView.setTypeface(null, tab == subTab ? Typeface.BOLD : Typeface.NORMAL);
            tab.mView.setSelected(tab == subTab);
        }
        if (changed && subTab.mListener != null) {
            subTab.mListener.onSubTabSelected(subTab);
        }
    }
}
