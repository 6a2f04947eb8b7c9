package com.android.email.activity.messagelist;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import androidx.legacy.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.emailcommon.utility.Log;

import java.util.ArrayList;

/**
 * This class provides the functionality to change the actionbar through the activity.
 * The activity which wants to change the actionbar will be using {@link ActionBarManager}.
 * When the activity wants to change the actionbar, it should call
 * appropriate funcion of chanage the text and icon image of the actionbar.
 *
 */
public class ActionBarManager {

    /**
     * How the home button is drawn: None hides the up affordance, Drawer leaves the icon to the
     * drawer toggle, and Navigation shows the up indicator saved at construction.
     */
    public enum IconMode {
        None,
        Drawer,
        Navigation,
    }

    private Activity mActivity;

    private ActionBar mActionBar;
    /**
     * Regular entries. Whenever mActionBarStackTopmost is non-empty, its top entry wins over
     * anything here.
     */
    private Stack<ActionBarData> mActionBarStack  = new Stack<ActionBarData>();
    private Stack<ActionBarData> mActionBarStackTopmost  = new Stack<ActionBarData>();

    private final ViewGroup mHomeView;
    private final ImageView mIconView;
    private final Drawable mNaviUpIcon;
    private int mHomeIconLeftMargin;

    private IconMode mCurrentIconMode = IconMode.None;

    private ActionBarData mBaseData;
    private ActionBarDrawerToggle mActionBarDrawerToggle;

    /**
     * A stack keyed by id, holding at most one entry per id. Any entry can be removed by id, not
     * just the top.
     */
    private class Stack <T> {
        ArrayList<Integer> mStackIndex = new ArrayList<Integer>();
        SparseArray<T> mStackData = new SparseArray<T>();

        /**
         * Removing first means re-pushing an existing id replaces its data and moves it to the top
         * instead of duplicating it.
         */
        void push(int id, T data) {
            remove(id);

            mStackIndex.add(id);
            mStackData.put(id, data);
        }

        /**
         * Returns null when empty. Callers must handle a null entry.
         */
        T top() {
            if( mStackIndex.size() == 0 ) {
                return null;
            }

            int id = mStackIndex.get(mStackIndex.size()-1);
            return mStackData.get(id);
        }

        void remove(int id) {
            if( mStackIndex.contains(id) ) {
                // Goes through indexOf so that remove(int index) is called. Passing the int id
                // directly would remove by position, not by value.
                mStackIndex.remove(mStackIndex.indexOf(id));
                mStackData.remove(id);
            }
        }

        boolean isEmpty() {
            return (mStackIndex.size() == 0);
        }

    };

/**
 * This class holds the information to change the action bar.
 */
        private class ActionBarData {
            String mTitle;
            String mSubtitle;
            View mCustomView;
            ActionBar.LayoutParams mLp;
            IconMode mIconMode;
            int mId;
            ActionBarData(String title, String subtitle, View custom, ActionBar.LayoutParams lp, IconMode drawer, int id) {
                mTitle = title;
                mSubtitle = subtitle;
                mCustomView = custom;
                mIconMode = drawer;
                mLp = lp;
                mId = id;
            }
        }

/**
 * This is the task for updating the action bar.
 * <code>ActionBarManager.mUpdateActionBarRun.run()</code> makes the new action bar.
 */
        private Runnable mUpdateActionBarRun = new Runnable() {
            // Picks the entry to show: topmost stack first, then the regular stack. With both
            // empty it falls back to mBaseData.
            public void run() {
                if( mActionBarStackTopmost == null || mActionBarStack == null || mActionBar == null ||
                    (mActionBarStackTopmost.isEmpty() && mActionBarStack.isEmpty()) ) {
                    // Restores the plain state: no custom view, the base title and subtitle (both
                    // null), and the up indicator.
                    if( mActionBar != null && mBaseData != null ) {
                        mActionBar.setDisplayShowCustomEnabled(false);
                        mActionBar.setCustomView(null);
                        mActionBar.setTitle(mBaseData.mTitle);
                        mActionBar.setSubtitle(mBaseData.mSubtitle);
                        mActionBar.setDisplayShowTitleEnabled(true);
                        setHomeIndicator(false);
                    }
                    return;
                }

                // Title display is turned off up front and re-enabled only on the title branch, so
                // a custom-view entry never shows a stale title.
                mActionBar.setDisplayShowTitleEnabled(false);

                ActionBarData ai;

                if( mActionBarStackTopmost != null && !mActionBarStackTopmost.isEmpty() ) {
                    Log.d("ActionBarManager", "topmost actionbar...");
                    ai= mActionBarStackTopmost.top();
                }
                else {
                    Log.d("ActionBarManager", "default actionbar...");
                    ai = mActionBarStack.top();
                }

                if( ai != null ) {
                    Log.d("ActionBarManager", "actionbar id : " + ai.mId
                            + ", customView : " + (ai.mCustomView != null)
                            + ", title : " + ai.mTitle
                            + ", mode : " + ai.mIconMode);
                }

                mActionBar.setDisplayShowHomeEnabled(false);
                mActionBar.setDisplayUseLogoEnabled(false);

                if( ai != null && ai.mCustomView != null && mActionBar != null  ) {
                    mActionBar.setTitle(null);
                    mActionBar.setSubtitle(null);
                    mActionBar.setDisplayShowTitleEnabled(false);

                    // The custom view is only set when it differs from the current one, so
                    // repeated updates do not re-add the same view. Focus is requested only when
                    // layout params were given.
                    if( mActionBar.getCustomView() != ai.mCustomView ) {
                        if( ai.mLp != null ){
                            mActionBar.setCustomView(ai.mCustomView, ai.mLp);
                            ai.mCustomView.requestFocus();
                        }
                        else{
                            mActionBar.setCustomView(ai.mCustomView);
                        }
                        mActionBar.setDisplayShowCustomEnabled(true);
                    }
                }
                else if( mActionBar != null ) {
                    mActionBar.setCustomView(null);
                    mActionBar.setDisplayShowCustomEnabled(false);

                    // Reapplies the text when either field differs or is null. An empty subtitle
                    // is cleared to null rather than shown as blank.
                    if( ai!= null &&
                        ( ai.mTitle == null || !ai.mTitle.equals(mActionBar.getTitle()) ||
                          ai.mSubtitle == null || !ai.mSubtitle.equals(mActionBar.getSubtitle()) ) ) {
                        mActionBar.setTitle(ai.mTitle);
                        if(TextUtils.isEmpty(ai.mSubtitle)){
                            mActionBar.setSubtitle(null);
                        }
                        else{
                            mActionBar.setSubtitle(ai.mSubtitle);
                        }
                    }
                    mActionBar.setDisplayShowTitleEnabled(true);
                }

                if( ai != null && mActionBar != null  ) {
                    // Only the chosen entry's mode drives the home button. A null entry leaves it
                    // as it was.
                    if( ai.mIconMode == IconMode.None ) {
                        mActionBar.setDisplayHomeAsUpEnabled(false);
                    }
                    else {
                        mActionBar.setDisplayHomeAsUpEnabled(true);

                        if( ai.mIconMode == IconMode.Navigation ) {
                            // Resets the home button's description to the default before switching
                            // to the up indicator.
                            mActionBar.setHomeActionContentDescription(null);
                            setHomeIndicator(false);
                        }
                        else {
                            setHomeIndicator(true);
                        }
                    }
                }
            }

        };

    /**
     * The intializing function.
     * @param activity : The activity whose action bar is managed.
     * @param toggle : This is used for <code>DrawerLayout</code> which makes the navigation of
     *                 the application.
     */
        public ActionBarManager(Activity activity, ActionBarDrawerToggle toggle) {
            // Requires an action bar and a home view in the window. The constructor dereferences
            // both without null checks.
            mActivity = activity;
            mActionBar = mActivity.getActionBar();
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayUseLogoEnabled(false);

            mActionBarDrawerToggle = toggle;
            // Relies on the layout where android.R.id.home's parent is a FrameLayout-based group
            // whose first child is the icon ImageView.
            mHomeView = (ViewGroup) mActivity.findViewById(android.R.id.home).getParent();
            mIconView = (ImageView)mHomeView.getChildAt(0);
            FrameLayout.LayoutParams fParam = (FrameLayout.LayoutParams) mIconView.getLayoutParams();
            // The icon's left margin is moved out of the layout params and reapplied as padding
            // only in Navigation mode. Drawer mode uses zero padding.
            mHomeIconLeftMargin = fParam.leftMargin;
            fParam.leftMargin=0;
            fParam.setMarginStart(0);
            mIconView.setLayoutParams(fParam);
            // Captured once, so Navigation mode always restores the drawable the icon had at
            // construction time.
            mNaviUpIcon = mIconView.getDrawable() ;
            // Base entry with null title and subtitle, shown when no entries are attached.
            mBaseData = new ActionBarData( null, null, null, null, IconMode.Drawer, 0 );
        }

        /**
         * Change the icon imange inserted in the action bar.
         * @param hasDrawer : decide whether the navigation drawer is used.
         */
        public void setHomeIndicator( boolean hasDrawer ) {
            // Skips work when the requested mode is already current, so the toggle is not
            // re-synced on every update. mCurrentIconMode starts as None, so the first call always
            // applies.
            if( !(mCurrentIconMode == IconMode.Drawer && hasDrawer) &&
                !(mCurrentIconMode == IconMode.Navigation && !hasDrawer) ) {
                if( hasDrawer ) {
                    if( mActionBarDrawerToggle != null ) {
                        mActionBarDrawerToggle.syncState();
                    }
                    mIconView.setPadding(0, 0, 0, 0);
                    mCurrentIconMode = IconMode.Drawer;
                }
                else {
                    mActionBar.setHomeAsUpIndicator(mNaviUpIcon);
                    mIconView.setPadding(mHomeIconLeftMargin, 0, 0, 0);
                    mCurrentIconMode = IconMode.Navigation;
                }
            }
        }

        /**
         * Change the icon image of the action bar and reattach the current action bar as topmost.
         * @param hasDrawer : decide whether the drawer is used.
         */
        public void setHomeIndicatorFromView( boolean hasDrawer ) {
            // Unlike setHomeIndicator, this applies the mode unconditionally and also writes it
            // into the entry currently shown.
            if( mActionBarStackTopmost == null || mActionBarStack == null || mActionBar == null ||
                (mActionBarStackTopmost.isEmpty() && mActionBarStack.isEmpty()) ) {
                return;
            }

            ActionBarData maxData;

            if( mActionBarStackTopmost != null && !mActionBarStackTopmost.isEmpty() ) {
                maxData= mActionBarStackTopmost.top();
            }
            else {
                maxData= mActionBarStack.top();
            }

            if( hasDrawer ) {
                if( mActionBarDrawerToggle != null ) {
                    mActionBarDrawerToggle.syncState();
                }
                mIconView.setPadding(0, 0, 0, 0);
                mCurrentIconMode = IconMode.Drawer;

                if( maxData != null ){
                    maxData.mIconMode = mCurrentIconMode;
                }
            }
            else {
                mActionBar.setHomeAsUpIndicator(mNaviUpIcon);
                mIconView.setPadding(mHomeIconLeftMargin, 0, 0, 0);
                mCurrentIconMode = IconMode.Navigation;

                if( maxData != null ){
                    maxData.mIconMode = mCurrentIconMode;
                }
            }

            // Re-pushes the shown entry's title, subtitle and mode onto the topmost stack under id
            // 21. Its custom view and layout params are not carried over. As a topmost entry it
            // overrides every regular entry until removeActionBar(21) is called.
            if( maxData != null ) {
                attachActionBarTopmost(21, maxData.mTitle,maxData.mSubtitle,maxData.mIconMode);
            }
        }

        /**
         * Runs synchronously on the calling thread. ActionBar calls must come from the UI thread.
         */
        public void updateActionBar() {
            mUpdateActionBarRun.run();
        }

        /**
         * Attach the new action bar to the screen.
         * @param id : The layer number.
         * @param title : action bar title
         * @param subTitle : action bar subtitle
         * @param iconMode : action bar icon image
         */
        public void attachActionBarTopmost(int id, String title, String subTitle, IconMode iconMode) {
            attachActionBarTopmost(id, title, subTitle, null, null, iconMode);
        }

        /**
         * Attach the new action bar to the screen.
         * @param id : the layer number
         * @param customView : insert the custom view in the action bar
         * @param lp : The layout parameter of the action bar
         * @param iconMode : image of the action bar icon
         */
        public void attachActionBarTopmost(int id, View customView, ActionBar.LayoutParams lp, IconMode iconMode) {
            attachActionBarTopmost(id, null, null, customView, lp, iconMode);
        }

        /**
         * Attach the new action bar which will be displayed first.
         * @param id           : The layer number
         * @param title        : action bar title
         * @param subTitle     : action bar subtitle
         * @param customView   : insert the custom view in the action bar
         * @param lp           : The layout parameter of the action bar
         * @param iconMode     : image of the action bar icon
         */
        public void attachActionBarTopmost(int id, String title, String subTitle, View customView, ActionBar.LayoutParams lp, IconMode iconMode) {
            // Pushing an id already present replaces that entry and brings it to the top of the
            // topmost stack.
            mActionBarStackTopmost.push(id,new ActionBarData( title, subTitle, customView,lp, iconMode, id ));
            Log.d("ActionBarManager", "attached topmost" + id );
            updateActionBar();
        }

        /**
         * Attach the new action bar.
         * @param id       : The layer number.
         * @param title    : action bar title
         * @param subTitle : action bar subtitle
         * @param iconMode : image of the action bar icon
         */
        public void attachActionBar(int id, String title, String subTitle, IconMode iconMode) {
            attachActionBar(id, title, subTitle, null, null, iconMode);
        }

        /**
         * Attach the new action bar to the screen.
         * @param id         : The layer number
         * @param customView : insert the custom view in the action bar
         * @param lp         : The layout parameter of the action bar
         * @param iconMode   : image of the action bar icon
         */
        public void attachActionBar(int id, View customView, ActionBar.LayoutParams lp, IconMode iconMode) {
            attachActionBar(id, null, null, customView, lp, iconMode);
        }

        /**
         * Attach the new action bar to the screen.
         * @param id           : The layer number.
         * @param title        : action bar title
         * @param subTitle     : action bar subtitle
         * @param customView   : insert the custom view in the action bar
         * @param lp           : The layout parameter of the action bar
         * @param iconMode     : image of the action bar icon
         */
        public void attachActionBar(int id, String title, String subTitle, View customView, ActionBar.LayoutParams lp, IconMode iconMode) {
            // Pushing an id already present replaces that entry and brings it to the top of the
            // regular stack.
            mActionBarStack.push(id,new ActionBarData( title, subTitle,customView,lp, iconMode, id ));
            Log.d("ActionBarManager", "attached " + id );
            updateActionBar();
        }

        /**
         * Remove the action bar from the screen.
         * @param id : The layer number of the action bar.
         */
        public void removeActionBar(int id) {
            // Both stacks share one id space, so an id is removed from both.
            mActionBarStackTopmost.remove(id);
            mActionBarStack.remove(id);
            updateActionBar();
        }

        /**
         * Get the view of the action bar.
         * @return view of the action bar
         */
        public View getActionBarView(){
            Window window = mActivity.getWindow();
            View v = window.getDecorView();
            // Looks up the framework id by name. getIdentifier returns 0 when no such id exists.
            int resId = mActivity.getResources().getIdentifier("action_bar", "id", "android");
            return v.findViewById(resId);
        }

        /**
         * After release, update runs hit the null action bar check and return without changing
         * anything.
         */
        public void release(){
            mActionBarDrawerToggle = null;
            mActionBar = null;
        }

        /**
         * Also returns false after release, because mActionBar is null then.
         */
        public boolean checkActionBarStackIsNotEmpty(){
            return (mActionBarStackTopmost == null || mActionBarStack == null || mActionBar == null ||
                    (mActionBarStackTopmost.isEmpty() && mActionBarStack.isEmpty()) ) ? false : true;
        }
}
