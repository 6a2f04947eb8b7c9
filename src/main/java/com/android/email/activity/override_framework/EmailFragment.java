/*
 * Wraps the view a subclass supplies in an inflated FragmentWindow that also holds a bottom action
 * bar, and splits the options menu into a top menu (the framework's own) and a bottom menu built
 * in a CustomMenuBuilder and handed to that bar. The framework callbacks are final and route to
 * onCreateFragmentView and to the Top and Bottom hooks that subclasses override. Bar visibility
 * depends on orientation, the enabled flag, easy mode and any running action mode;
 * mBottomActionBarVisible records the outcome and decides whether the bottom menu is built and
 * prepared. During an action mode in portrait, a wrapping callback hides the action-bar items and
 * shows a second CustomMenuBuilder on the bottom bar, then restores the bottom menu when the mode
 * ends.
 */
package com.android.email.activity.override_framework;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.EventLog;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.custom_widget.BottomActionBarView;
import com.android.email.activity.custom_widget.FragmentWindow;
import com.android.internal.view.menu.MenuBuilder;

public class EmailFragment extends Fragment {

    /**
     * Created on first need in onCreateOptionsMenu, then reused and cleared before each rebuild.
     */
    private CustomMenuBuilder mBottomMenu = null;
    /**
     * Framework menu of the running action mode; set when the mode is created and nulled when it
     * ends.
     */
    private Menu mBaseActionMenu = null;
    /**
     * Menu the subclass callback fills for the bottom bar during an action mode; replaced by a new
     * builder on each new mode.
     */
    private CustomMenuBuilder mActionMenu = null;
    private BottomActionBarView mBottomActionBarView = null;
    private boolean mBottomActionBarEnabled = false;
    /**
     * True only after setBottomActionBarVisible has actually shown the bar; gates building and
     * preparing the bottom menu.
     */
    private boolean mBottomActionBarVisible = false;
    private MenuBuilder.Callback mMenuCallback = null;
    private boolean mIsEasyMode = false;
    private boolean mIsActionMode = false;
    /**
     * Number of visible action-mode items that get SHOW_AS_ACTION_ALWAYS; any later visible item
     * gets SHOW_AS_ACTION_NEVER.
     */
    private final int MAX_ITEM_IN_BOTTOM = 5;

    private final String TAG = "EmailFragment";


    /**
     * Final, so subclasses supply content through onCreateFragmentView and always end up inside
     * the window with the bottom bar.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentWindow view = (FragmentWindow)inflater.inflate(R.layout.fragment_window, null);
        mBottomActionBarView = (BottomActionBarView)view.findViewById(R.id.bottom_action_bar);

        // A null return leaves the window holding only its bottom bar.
        View fragmentView = onCreateFragmentView(inflater, container, savedInstanceState);
        if(fragmentView!= null) {
            view.addContentView(fragmentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Kept so onDestroy can release the window's resources.
        mBaseView = view;
        return view;
    }

    /**
     * Default adds no content.
     */
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Landscape always hides the bar; in portrait it is shown only if the other conditions in
        // setBottomActionBarVisible hold.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setBottomActionBarVisible(false);
        } else {
            setBottomActionBarVisible(true);
        }
    }

    @Override
    public void onDestroy() {
    	if(mBaseView != null) {
    		mBaseView.releaseResource();
    		mBaseView = null;
    	}
    	
    	if(mBottomActionBarView != null){
            // An empty menu replaces whatever menu the bar was last given before its context is
            // released.
            mBottomActionBarView.setMenu(new CustomMenuBuilder(getActivity()));
            mBottomActionBarView.releaseContext();
            mBottomActionBarView = null;
    	}
    	
    	if(mBottomMenu != null) {
    		mBottomMenu.clearAll();
            mBottomMenu.clearPresenters();
    	}
    	
    	if(mBaseActionMenu != null) {
    		mBaseActionMenu.clear();
    	}

    	if(mActionMenu != null) {
    		mActionMenu.clearAll();
	    	mActionMenu.clearPresenters();
	    }
    	
        super.onDestroy();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        onCreateOptionsTopMenu(menu, inflater, mBottomActionBarVisible);
        Log.d(TAG , "onCreateOptionsTopMenu : "+String.valueOf(menu.size()));
        // The bottom menu is only rebuilt while the bar is showing, so a hidden bar keeps its
        // previous items.
        if(mBottomActionBarVisible) {
            if(mBottomMenu == null) {
                mBottomMenu = new CustomMenuBuilder(getActivity());
            }
            // Cleared so that repeated framework calls rebuild the items rather than append to
            // them.
            mBottomMenu.clear();
            onCreateOptionsBottomMenu(mBottomMenu, inflater);
            Log.d(TAG , "onCreateOptionsBottomMenu : "+String.valueOf(mBottomMenu.size()));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void onCreateOptionsTopMenu(Menu menu, MenuInflater infalter, boolean bottomBarVisible) {
    }

    public void onCreateOptionsBottomMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        onPrepareOptionsTopMenu(menu, mBottomActionBarVisible);
        if(menu != null) {
            Log.d(TAG , "onPrepareOptionsTopMenu : "+String.valueOf(menu.size()));
        }

        if(mBottomActionBarVisible) {
            // The hook runs even when mBottomMenu is still null, e.g. when the bar became visible
            // after the last onCreateOptionsMenu; the bar is only updated once a menu exists.
            onPrepareOptionsBottomMenu(mBottomMenu);
            if(mBottomMenu != null) {
                Log.d(TAG , "onPrepareOptionsBottomMenu : "+String.valueOf(mBottomMenu.size()));
                processBottomMenuBar(mBottomMenu);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    public void onPrepareOptionsTopMenu(Menu menu, boolean bottomBarVisible) {
    }
    
    /**
     * Skipped during an action mode so the action menu stays on the bar; the cast expects the
     * CustomMenuBuilder made in onCreateOptionsMenu.
     */
    private void processBottomMenuBar(Menu menu) {
    	if(!mIsActionMode) {
            CustomMenuBuilder builder = (CustomMenuBuilder)menu;
            if(mMenuCallback == null) {
                // One callback is created and then shared by every later bottom menu; it sends
                // clicks to onOptionsBottomItemSelected.
                mMenuCallback = new MenuBuilder.Callback() {
                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {
                    }

                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                        EventLog.writeEvent(50000, 0, item.getTitleCondensed());
                        return onOptionsBottomItemSelected(item);
                    }
                };
            }
            builder.setCallback(mMenuCallback);
            mBottomActionBarView.setMenu(builder);
    	}
    }

    public void onPrepareOptionsBottomMenu(Menu menu) {
    }

    /**
     * Enabling still shows the bar only in portrait and outside easy mode, unless an action mode
     * is running.
     */
    public void setBottomActionBarEnabled(boolean enabled) {
        Log.d(TAG, "setBottomActionBarEnabled " + enabled);
        mBottomActionBarEnabled = enabled;
        setBottomActionBarVisible(enabled);
    }

    /**
     * Showing needs portrait plus either enabled-without-easy-mode or a running action mode;
     * otherwise a show request changes neither the view nor the flag. Example: portrait, enabled,
     * easy mode on, no action mode, so true is ignored. Hiding always applies. Both do nothing
     * while the bar view is null, before onCreateView or after onDestroy.
     */
    private void setBottomActionBarVisible(boolean visible) {
        if(mBottomActionBarView != null) {
            if(visible) {
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if((!mIsEasyMode && mBottomActionBarEnabled) || mIsActionMode) {
                        mBottomActionBarView.setVisibility(View.VISIBLE);
                        mBottomActionBarVisible = true;
                    }
                }
            } else {
                mBottomActionBarView.setVisibility(View.GONE);
                mBottomActionBarVisible = false;
            }
        }
    }
    
    public void setBottomActionBarFocus(boolean needFocus) {
    	if(mBottomActionBarView != null) {
    		mBottomActionBarView.setNeedFocus(needFocus);
    	}
    }

    private void updateBottomActionBarVisible() {
        // Hidden when disabled or in easy mode unless an action mode forces it on; the show path
        // still requires portrait.
        if((!mBottomActionBarEnabled || mIsEasyMode) && !mIsActionMode) {
            setBottomActionBarVisible(false);
        } else {
            setBottomActionBarVisible(true);
        }
    }
    
    public boolean isBottomActionBarEnabled() {
    	return mBottomActionBarEnabled;
    }

    /**
     * Unlike setBottomActionBarVisible, this ignores easy mode and sets no item callback.
     */
    public void refreshBottomItem() {
        if(mBottomActionBarView != null && mBottomMenu != null)  {
            if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
                if( mBottomActionBarEnabled || mIsActionMode) {
                    mBottomActionBarView.setMenu(mBottomMenu);
                }
            }
        }
    }

    public boolean onOptionsBottomItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return onOptionsTopItemSelected(item);
    }

    /**
     * Default reports every item as handled.
     */
    public boolean onOptionsTopItemSelected(MenuItem item) {
        return true;
    }

    public void closeAllOptionMenu() {
        if(mBottomMenu != null) {
            mBottomMenu.close();
        }

        if(mBaseActionMenu != null) {
            mBaseActionMenu.close();
        }

        if(mActionMenu != null) {
            mActionMenu.close();
        }
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The cast relies on onCreateView having returned a FragmentWindow, so this needs a
        // created view.
        FragmentWindow fw = (FragmentWindow)getView();
        
        // Easy header, easy footer and bottom bar are hidden together in landscape and restored in
        // portrait, and any open action-mode menu is closed.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fw.setVisibleEasyFooter(false);
            fw.setVisibleEasyHeader(false);
            setBottomActionBarVisible(false);
        } else {
            fw.setVisibleEasyFooter(true);
            fw.setVisibleEasyHeader(true);
            setBottomActionBarVisible(true);
        }
        
		 if(mBaseActionMenu != null) {
	            mBaseActionMenu.close();
	        }
    }
    
    /**
     * A null callback starts nothing.
     */
    public void startActionMode(ActionMode.Callback callback) {
        if(callback != null) {
            getActivity().startActionMode(new ActionModeCallbackConnecter(callback));
        }
    }

    /**
     * Forwards every call to the subclass callback while keeping the fragment's action-mode fields
     * and the bottom bar in step.
     */
    private class ActionModeCallbackConnecter implements ActionMode.Callback {
        private final ActionMode.Callback mCallback;
        private MenuBuilder.Callback mActionMenuCallback = null;

        public ActionModeCallbackConnecter(ActionMode.Callback callback) {
            mCallback = callback;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mBaseActionMenu = menu;
            // Set before the wrapped callback runs, so visibility checks from here on treat the
            // bar as forced on.
            mIsActionMode = true;
            boolean retVal = mCallback.onCreateActionMode(mode, menu);
            mActionMenu = new CustomMenuBuilder(getActivity());
            // The wrapped callback is asked a second time, on the fresh builder, only if it
            // accepted the mode; that builder becomes the bottom-bar action menu.
            if(retVal) {
                mCallback.onCreateActionMode(mode, mActionMenu);
            }
            return retVal;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            boolean retVal;
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait the action items go to the bottom bar, so hide them in the action bar
                int size = menu.size();
                for(int i=0; i<size; i++) {
                    MenuItem item = menu.getItem(i);
                    item.setVisible(false);
                }

                // In portrait the subclass prepares the bottom copy rather than the framework
                // menu, whose items stay hidden.
                retVal = mCallback.onPrepareActionMode(mode, mActionMenu);

                // Built once per connecter, so it keeps the mode from the first prepare call;
                // items with a submenu return false without being dispatched.
                if(mActionMenuCallback == null) {
                    mActionMenuCallback = new MenuBuilder.Callback() {
                        @Override
                        public void onMenuModeChange(MenuBuilder menu) {
                        }

                        @Override
                        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                            if (item.hasSubMenu()) {
                                return false;
                            }
                            return onActionItemClicked(mode, item);
                        }
                    };
                }
                mActionMenu.setCallback(mActionMenuCallback);
                updateBottomActionBarVisible();
                mBottomActionBarView.setMenu(mActionMenu, true);

                // Only visible items are counted: with seven visible items the first five get
                // SHOW_AS_ACTION_ALWAYS and the last two SHOW_AS_ACTION_NEVER, and hidden items
                // keep their setting.
                int maxItem = 0;
                int menuSize = mActionMenu.size();
                for(int i=0; i<menuSize; i++) {
                    MenuItem item = mActionMenu.getItem(i);
                    if (item.isVisible()) {
                        if(maxItem < MAX_ITEM_IN_BOTTOM) {
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        } else {
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        }
                        maxItem++;
                    }
                }
            } else {
                // In landscape the framework menu is prepared directly and the bottom bar is left
                // as it is.
                retVal = mCallback.onPrepareActionMode(mode, menu);
            }
            return retVal;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return mCallback.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared first so the visibility update falls back to the enabled and easy-mode flags
            // before the bottom menu returns to the bar.
            mIsActionMode = false;

            updateBottomActionBarVisible();
            if(mBottomActionBarView != null) {
                mBottomActionBarView.setMenu(mBottomMenu);
            }
            
            mCallback.onDestroyActionMode(mode);
            // Dropped only after the wrapped callback has finished with the mode.
            mBaseActionMenu = null;
        }
    };

	/**
	 * Window returned by onCreateView; released and nulled in onDestroy.
	 */
	private FragmentWindow mBaseView = null;

    /**
     * Only stores the flag; it takes effect at the next visibility update, such as onResume, a
     * configuration change or an action mode change.
     */
    public void setBottomActionBarEasyMode(boolean easyMode) {
        mIsEasyMode = easyMode;
    }
    
    public View getBottomActionBarView() {
    	return mBottomActionBarView;
    }
    
    /**
     * Returns the undo-popup bottom margin in pixels, or 0 for a null context; the bar view itself
     * is not measured.
     */
    public int getBottomActionBarHeight(Context context) {
    	int actionbarheight = 0;
		if(context != null) {
			actionbarheight = context.getResources().getDimensionPixelSize(R.dimen.undo_popup_bottom_margin);
		}
		return actionbarheight;
	}
    
    public void setEasyModeHeader(View header) {
        FragmentWindow w = (FragmentWindow)getView();
        w.setEasyModeHeader(header);
    }
    

    public void setEasyModeFooter(View header) {
        FragmentWindow w = (FragmentWindow)getView();
        w.setEasyModeFooter(header);
    }
    

    /**
     * Ignored in landscape, where onConfigurationChanged keeps the easy header hidden.
     */
    public void setVisibleEasyHeader(boolean visible) {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            FragmentWindow w = (FragmentWindow)getView();
            w.setVisibleEasyHeader(visible);
        }
    }
    

    /**
     * Ignored in landscape, where onConfigurationChanged keeps the easy footer hidden.
     */
    public void setVisibleEasyFooter(boolean visible) {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            FragmentWindow w = (FragmentWindow)getView();
            w.setVisibleEasyFooter(visible);
        }
    }
}
