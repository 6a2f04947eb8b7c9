/*
 * Wraps a header container that holds a default HeaderActionBar and, on demand, a contextual
 * selection-mode header, and exposes both through ActionBarInterface. create inflates a ViewStub
 * once with a themed inflater. init then finds the default header and routes its navigation and
 * action clicks to listeners that are set later. Menu, title, custom-view and display-option calls
 * go to the default header. Selection mode needs initializeSelectionMode before
 * setSelectionModeState(true), setSelectionModeTitle or invalidateSelectionModeMenu, which
 * otherwise throw IllegalStateException. updateActivityMenu needs setMenu first, because it
 * refills the menu that setMenu stored.
 */
package com.amazon.pim.platform.widget;

import amazon.widget.HeaderActionBar;
import amazon.widget.HeaderModeViewContainer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import com.amazon.pim.platform.R;
import com.amazon.pim.platform.api.ActionBarInterface;

public class PlatHeaderActionBar extends HeaderModeViewContainer implements ActionBarInterface {

    /**
     * Items whose order is at or below this value count toward the number of visible actions in
     * invalidateMenu.
     */
    static final int MAX_VISIBLE_ACTION_ORDER = 200;
    static final String TAG = PlatHeaderActionBar.class.getSimpleName();

    private Activity mActivity;
    private Menu mMenu;
    private View mCustomView;
    /**
     * Set by initializeSelectionMode and null until then; the selection-mode methods check it
     * before use.
     */
    private ContextualHeaderBarProvider mContexualHeader;
    private HeaderActionBar mDefaultHeader;
    private OnClickListener mNavigationListener;
    private MenuItem.OnMenuItemClickListener mListener;
    /**
     * Theme resource passed to create, kept so the contextual header is built on the same themed
     * context as the inflated bar.
     */
    private int mStyle;

    public PlatHeaderActionBar(final Context context) {
        super(context);
    }

    public PlatHeaderActionBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Views inflated through the wrapper resolve theme attributes from style rather than from the
     * activity's own theme.
     */
    private static Context wrapContext(final Context context, final int style) {
        return new ContextThemeWrapper(context, style);
    }

    public static ActionBarInterface create(final Activity activity, final int platformStubId,
            final int platformActionBarId, final int style) {
        PlatHeaderActionBar headerActionBar;
        final View view = activity.findViewById(platformStubId);
        // Once the stub has inflated, it is no longer found by its id, so the bar is looked up by
        // platformActionBarId; that bar was initialized when it was first inflated.
        if (view == null) {
            // this id has already been inflated, so no need for "inflater"
            headerActionBar = (PlatHeaderActionBar) activity.findViewById(platformActionBarId);
        } else {
            // one time initialization of the header action pane ViewStub
            final ViewStub header = (ViewStub) view;
            header.setLayoutResource(R.layout.header_action_pane);
            // The inflater comes from the themed wrapper so the header pane's views pick up style.
            header.setLayoutInflater(LayoutInflater.from(wrapContext(activity, style)));

            headerActionBar = (PlatHeaderActionBar) header.inflate();
            // init must follow inflate because it looks up the default header among the inflated
            // children.
            headerActionBar.init(activity, style);
        }
        return headerActionBar;
    }

    @Override
    public Menu setMenu(final int menuResourceId) {
        // Stored so updateActivityMenu can clear and refill the same menu.
        mMenu = mDefaultHeader.setActionsMenu(menuResourceId);

        return mMenu;
    }

    private void init(final Activity activity, final int style) {
        mActivity = activity;
        mStyle = style;

        mDefaultHeader = (HeaderActionBar) findViewById(R.id.header_action_bar);

        // Left navigation is the starting state; setDisplayOptions can change it later.
        mDefaultHeader.setNavigationSetting(HeaderActionBar.NavigationSetting.LEFT);
        mDefaultHeader.setOnHeaderActionBarClickListener(new HeaderActionBar.OnHeaderActionBarClickListener() {

            @Override
            public void onNavigationClick(final HeaderActionBar.NavigationSetting setting) {
                if (mNavigationListener != null) {
                    // Reports this container, not the inner header, as the clicked view.
                    mNavigationListener.onClick(PlatHeaderActionBar.this);
                }
            }

            @Override
            public void onActionClick(final MenuItem item) {
                // The listener is read at click time, so setOnMenuItemClickListener must have been
                // called before the first action click.
                mListener.onMenuItemClick(item);
            }
        });
    }

    @Override
    public void setCustomView(final int customLayout) {
        mCustomView = mDefaultHeader.setCustomCenteredView(customLayout);
    }

    @Override
    public View getCustomView() {
        return mCustomView;
    }

    @Override
    public void setHomeListener(final OnClickListener listener) {
        mNavigationListener = listener;
    }

    @Override
    public void updateActivityMenu() {
        // The menu is cleared first so the activity's callbacks rebuild it from scratch instead of
        // appending duplicates.
        mMenu.clear();
        mActivity.onCreateOptionsMenu(mMenu);
        mActivity.onPrepareOptionsMenu(mMenu);
    }

    @Override
    public void invalidateMenu() {
        final Menu menu = mDefaultHeader.getActionsMenu();

        //skip over overflow actions and dynamically calculate the max number of actions to be
        //pulled out of overflow and then set
        int maxActions = 0;
        // Example: items ordered 10, 250 and 20 give maxActions 2, because only 10 and 20 are at
        // or below the limit.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (item.getOrder() <= MAX_VISIBLE_ACTION_ORDER) {
                maxActions++;
            }
            // Runs for every item, counted or not, so no item keeps a custom action view.
            item.setActionView(null);
        }
        // This sets the number of visible actions in the order that they are listed
        // in the menu xml.
        mDefaultHeader.setMaxVisibleActions(maxActions);
        mDefaultHeader.invalidateActionsMenu();
    }

    @Override
    public void updateTitle(final String title, final String subTitle) {
        mDefaultHeader.setTitle(title);
        mDefaultHeader.setSubtitle(subTitle);
    }

    @Override
    public String getSubtitle() {
        return (String) mDefaultHeader.getSubtitle();
    }

    @Override
    public String getTitle() {
        return (String) mDefaultHeader.getTitle();
    }

    @Override
    public void setDisplayOptions(final int options) {
        // Only exact values match. DISPLAY_HOME_AS_UP | DISPLAY_SHOW_HOME (4 | 2 = 6) hits no case
        // and falls to NONE.
        switch (options) {
            case android.app.ActionBar.DISPLAY_HOME_AS_UP:
                mDefaultHeader.setNavigationSetting(HeaderActionBar.NavigationSetting.UP);
                break;
            case android.app.ActionBar.DISPLAY_SHOW_CUSTOM:
                mDefaultHeader.setNavigationSetting(HeaderActionBar.NavigationSetting.ICON);
                break;
            case android.app.ActionBar.DISPLAY_SHOW_HOME:
                mDefaultHeader.setNavigationSetting(HeaderActionBar.NavigationSetting.LEFT);
                break;
            default:
                // DEFAULT and any option not implemented.
                mDefaultHeader.setNavigationSetting(HeaderActionBar.NavigationSetting.NONE);
                break;
        }

    }

    @Override
    public void setVisible(final int visibility) {
        setVisibility(visibility);
    }

    @Override
    public boolean isVisible() {
        // True only for VISIBLE; INVISIBLE and GONE both give false.
        return (getVisibility() == View.VISIBLE);
    }

    @Override
    public void setNavigationTitle(final CharSequence title) {
    }

    @Override
    public void setCustomViewVisibility(final int visibility) {
        mDefaultHeader.setCustomCenteredViewVisibility(visibility);
    }

    @Override
    public void setOnCenterClickListener(final OnClickListener listener) {
        // Each call installs a new wrapper that replaces the previous one; a null listener still
        // installs a wrapper, and that wrapper ignores clicks.
        mDefaultHeader.setOnCenterClickListener(new HeaderActionBar.OnCenterClickListener() {

            @Override
            public void onCenterClick() {
                if (listener != null) {
                    listener.onClick(PlatHeaderActionBar.this);
                }
            }
        });
    }

    @Override
    public void showOverflowMenu() {
        // While a selection mode runs, the contextual header's overflow is shown instead of the
        // default one; if the chosen header has no overflow, nothing happens.
        if (mContexualHeader != null && isInSelectionMode()) {
            final HeaderActionBar cab = (HeaderActionBar) mContexualHeader.getModeView();
            if (cab.hasOverflowMenu()) {
                cab.showOverflowMenu();
            }
        } else if (mDefaultHeader.hasOverflowMenu()) {
            mDefaultHeader.showOverflowMenu();
        }
    }

    @Override
    public void setOnMenuItemClickListener(final MenuItem.OnMenuItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isInSelectionMode() {
        return isModeRunning();
    }

    @Override
    public Menu initializeSelectionMode(final int menuResource,
            final MenuItem.OnMenuItemClickListener onMenuItemClickListener, final Runnable onModeExit) {
        // Each call replaces any earlier contextual header. onModeExit runs when the mode stops,
        // and onMenuItemClickListener receives that header's action clicks.
        mContexualHeader = new ContextualHeaderBarProvider(wrapContext(mActivity, mStyle)) {

            @Override
            public void onStopMode() {
                onModeExit.run();
            }

            @Override
            public void onActionClick(final MenuItem menuItem) {
                onMenuItemClickListener.onMenuItemClick(menuItem);
            }
        };

        // The returned menu lets the caller adjust the selection-mode items before the mode is
        // shown.
        return mContexualHeader.setActionsMenu(menuResource);
    }

    @Override
    public void setSelectionModeState(final boolean shown) {
        if (shown) {
            if (mContexualHeader == null) {
                throw new IllegalStateException("Selection mode has not been initialized.");
            }
            // Starts the contextual header as the container's running mode, which
            // isInSelectionMode then reports.
            startMode(mContexualHeader);
        } else {
            // Stopping does not require initialization, so a hide before initializeSelectionMode
            // does not throw.
            stopMode();
        }
    }

    @Override
    public void setSelectionModeTitle(final String title) {
        if (mContexualHeader == null) {
            throw new IllegalStateException("Selection mode has not been initialized.");
        }
        mContexualHeader.setTitle(title);
    }

    @Override
    public void invalidateSelectionModeMenu() {
        if (mContexualHeader == null) {
            throw new IllegalStateException("Selection mode has not been initialized.");
        }
        mContexualHeader.invalidateActionsMenu();
    }
}
