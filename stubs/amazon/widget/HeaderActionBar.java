// Stand-in for the Amazon device framework's header action bar (amazon.widget, served by no registry), on the
// platform's views: a row of a navigation button, a title with subtitle (or a custom centered view), the first
// actions of its menu as buttons and an overflow button that lists the rest in a popup menu.
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class HeaderActionBar extends LinearLayout {

    public enum NavigationSetting { NONE, LEFT, UP, ICON }

    public interface OnHeaderActionBarClickListener {
        void onNavigationClick(NavigationSetting setting);

        void onActionClick(MenuItem item);
    }

    public interface OnCenterClickListener {
        void onCenterClick();
    }

    private final ImageButton mNavigation;
    private final LinearLayout mCenter;
    private final TextView mTitle;
    private final TextView mSubtitle;
    private final FrameLayout mCustomCenter;
    private final LinearLayout mActions;
    private final ImageButton mOverflow;
    private final PopupMenu mPopup;
    private NavigationSetting mNavigationSetting = NavigationSetting.NONE;
    private OnHeaderActionBarClickListener mListener;
    private int mMaxVisibleActions = Integer.MAX_VALUE;

    public HeaderActionBar(Context context) {
        this(context, null);
    }

    public HeaderActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mNavigation = new ImageButton(context);
        mNavigation.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onNavigationClick(mNavigationSetting);
            }
        });
        addView(mNavigation);
        mCenter = new LinearLayout(context);
        mCenter.setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mSubtitle = new TextView(context);
        mCustomCenter = new FrameLayout(context);
        mCenter.addView(mTitle);
        mCenter.addView(mSubtitle);
        mCenter.addView(mCustomCenter);
        addView(mCenter, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mActions = new LinearLayout(context);
        addView(mActions);
        mOverflow = new ImageButton(context);
        mOverflow.setImageResource(android.R.drawable.ic_menu_more);
        mOverflow.setOnClickListener(v -> showOverflowMenu());
        addView(mOverflow);
        mPopup = new PopupMenu(context, mOverflow);
        mPopup.setOnMenuItemClickListener(item -> {
            if (mListener != null) {
                mListener.onActionClick(item);
            }
            return true;
        });
        setNavigationSetting(NavigationSetting.NONE);
        invalidateActionsMenu();
    }

    public void setNavigationSetting(NavigationSetting setting) {
        mNavigationSetting = setting;
        switch (setting) {
            case UP:
            case LEFT:
                mNavigation.setImageResource(android.R.drawable.ic_menu_revert);
                mNavigation.setVisibility(VISIBLE);
                break;
            case ICON:
                mNavigation.setImageResource(android.R.drawable.sym_def_app_icon);
                mNavigation.setVisibility(VISIBLE);
                break;
            default:
                mNavigation.setVisibility(GONE);
                break;
        }
    }

    public void setOnHeaderActionBarClickListener(OnHeaderActionBarClickListener listener) {
        mListener = listener;
    }

    public void setOnCenterClickListener(final OnCenterClickListener listener) {
        mCenter.setOnClickListener(listener == null ? null : v -> listener.onCenterClick());
    }

    /** Replaces the actions with the given menu resource; returns the menu. */
    public Menu setActionsMenu(int menuResourceId) {
        Menu menu = mPopup.getMenu();
        menu.clear();
        mPopup.getMenuInflater().inflate(menuResourceId, menu);
        invalidateActionsMenu();
        return menu;
    }

    public Menu getActionsMenu() {
        return mPopup.getMenu();
    }

    public void setMaxVisibleActions(int maxActions) {
        mMaxVisibleActions = maxActions;
    }

    /** Shows the first visible items (up to the maximum) as buttons; the overflow button shows while more are left. */
    public void invalidateActionsMenu() {
        mActions.removeAllViews();
        Menu menu = mPopup.getMenu();
        int shown = 0;
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible() || shown >= mMaxVisibleActions) {
                continue;
            }
            Button button = new Button(getContext());
            button.setText(item.getTitle());
            button.setEnabled(item.isEnabled());
            button.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onActionClick(item);
                }
            });
            mActions.addView(button);
            shown++;
        }
        mOverflow.setVisibility(hasOverflowMenu() ? VISIBLE : GONE);
    }

    public boolean hasOverflowMenu() {
        Menu menu = mPopup.getMenu();
        int visible = 0;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                visible++;
            }
        }
        return visible > mMaxVisibleActions;
    }

    public void showOverflowMenu() {
        mPopup.show();
    }

    public View setCustomCenteredView(int layoutResourceId) {
        mCustomCenter.removeAllViews();
        return LayoutInflater.from(getContext()).inflate(layoutResourceId, mCustomCenter, true);
    }

    public void setCustomCenteredViewVisibility(int visibility) {
        mCustomCenter.setVisibility(visibility);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public CharSequence getTitle() {
        return mTitle.getText().toString();
    }

    public void setSubtitle(CharSequence subtitle) {
        mSubtitle.setText(subtitle);
        mSubtitle.setVisibility(subtitle == null || subtitle.length() == 0 ? GONE : VISIBLE);
    }

    public CharSequence getSubtitle() {
        return mSubtitle.getVisibility() == VISIBLE ? mSubtitle.getText().toString() : null;
    }
}
