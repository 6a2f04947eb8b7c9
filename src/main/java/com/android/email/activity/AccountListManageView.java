/*
 * A frame layout that lists account names, followed by a footer row for adding an account, and
 * marks the current account with a check and the activated state. After inflation, initViews
 * connects the inner list view to an adapter that reads the shared accountList and
 * currentAccountPos; setAccountList replaces both and redraws the list. Clicks and state codes go
 * to a single listener: 0 on show, 1 after each accepted click, and 2 or 3 from the animation
 * listener. The expanded and animIsRunning flags live here so that the animation listener can read
 * and write them.
 */
package com.android.email.activity;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.R;

import java.util.ArrayList;

public class AccountListManageView extends FrameLayout
        implements AdapterView.OnItemClickListener {
    /**
     * Set in initViews and used by the adapter to inflate rows.
     */
    private Context context;
    private ListView listView;
    private ArrayList<String> accountList;
    private AccountManagerAdapter adapter;
    /**
     * Index into accountList of the row that shows the check mark. It defaults to the first row.
     */
    private int currentAccountPos = 0;

    /**
     * Package-private so that the animation listener can flip it.
     */
    boolean expanded = false;
    private boolean animIsRunning = false;

    public AccountListManageView(Context context) {
        super(context);
    }

    public AccountListManageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountListManageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs the inflated children, so it runs from onFinishInflate; before that, findViewById
     * would find no list view.
     */
    private void initViews() {
        context = getContext();
        listView = findViewById(R.id.account_listview);

        adapter = new AccountManagerAdapter();
        listView.setAdapter(adapter);
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        listView.setOnItemClickListener(this);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.slide_menu_account_add, listView, false);
        // List views give footer rows the id -1, and onItemClick uses that id to tell the add row
        // apart from the accounts.
        listView.addFooterView(view);

        // Keep the last rows above the navigation bar.
        listView.setOnApplyWindowInsetsListener((v, insets) -> {
            // Padding is rebuilt from the base dimension on every insets pass, so repeated passes
            // don't add up.
            int bottomPadding = getResources().getDimensionPixelOffset(R.dimen.list_padding_bottom);
            // Below Android R, only the base padding applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                bottomPadding += insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
            }
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomPadding);
            return insets;
        });
    }

    public void notifyDismissed() {
        if (null != listener) {
            listener.onStateChanged(1);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public int getCurrentAccountPos() {
        return currentAccountPos;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the click gate refuses, nothing is forwarded and no dismissal is reported.
        if (!Email.canHandleClick()) {
            return;
        }
        if (null != listener) {
            // The footer row has no id.
            if (id == -1) {
                listener.onAddAccountClicked();
            } else {
                // There are no header rows, so position is the index into accountList; tapping the
                // third account passes 2.
                listener.onAccountClicked(this, position);
            }
        }
        // Reached for both account rows and the footer, so every accepted click also reports state
        // 1.
        notifyDismissed();
    }

    public void setAccountList(ArrayList<String> list, int currentAccountPos) {
        // The clone keeps later edits to the caller's list out of the rows until the next call.
        // This must run after inflation, because the adapter is created there.
        this.accountList = (ArrayList<String>) list.clone();
        this.currentAccountPos = currentAccountPos;
        adapter.notifyDataSetChanged();
    }

    private class AccountManagerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Until setAccountList runs there are zero rows, so only the footer shows.
            return null == accountList ? 0 : accountList.size();
        }

        @Override
        public Object getItem(int position) {
            return accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions and so are never -1, which keeps account rows distinct from the
            // footer.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.slide_menu_account_child, parent, false);
            }
            ImageView accountIcon = convertView.findViewById(R.id.account_icon);
            TextView accountName = convertView.findViewById(R.id.account_name);
            ImageView checkFlag = convertView.findViewById(R.id.check_flag);

            accountName.setText((String) getItem(position));
            // Both branches set the check and activated state, because a recycled row still
            // carries the values from its last position.
            if (position == currentAccountPos) {
                checkFlag.setVisibility(VISIBLE);
                convertView.setActivated(true);
            } else {
                checkFlag.setVisibility(INVISIBLE);
                convertView.setActivated(false);
            }
            return convertView;
        }
    }

    public void show() {
        // The view is made visible before state 0 is reported; it is hidden only when a collapse
        // animation ends.
        this.setVisibility(VISIBLE);
        if (null != listener) {
            listener.onStateChanged(0);
        }
    }

    public boolean isAnimating() {
        return animIsRunning;
    }

    public void setAnimIsRunning(boolean animIsRunning) {
        this.animIsRunning = animIsRunning;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Package-private because the animation listener reads it directly.
     */
    OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives state codes 0 to 3 and the click callbacks.
     */
    public interface OnItemClickListener {
        void onStateChanged(int state);
        void onAddAccountClicked();
        void onAccountClicked(AccountListManageView view, int position);
    }

}
