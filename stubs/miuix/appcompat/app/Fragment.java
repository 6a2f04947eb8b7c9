// Stand-in for the MIUIX UI library's Fragment (Xiaomi's UI library, served by no registry): the base of the WPS/MIUI
// build's fragments, on AndroidX's Fragment. Its view is what onInflateView gives, inflated in the theme setThemeRes
// names; a fragment that requested Window.FEATURE_ACTION_BAR gets its own ActionBar, a strip above that content.
package miuix.appcompat.app;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class Fragment extends androidx.fragment.app.Fragment {
    private int themeRes;
    private boolean hasActionBar;
    private ActionBar actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (themeRes != 0) {
            inflater = inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), themeRes));
        }
        View content = onInflateView(inflater, container, savedInstanceState);
        if (!hasActionBar) {
            return content;
        }
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout bar = new FrameLayout(inflater.getContext());
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (content != null) {
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        actionBar = new ActionBar(bar);
        return root;
    }

    /** The fragment's content view; none by default. */
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Window.FEATURE_ACTION_BAR, before the view is created, gives the fragment its own bar. */
    public boolean requestWindowFeature(int featureId) {
        if (featureId == Window.FEATURE_ACTION_BAR) {
            hasActionBar = true;
            return true;
        }
        return false;
    }

    /**
     * The part of the content that the window's bars cover. The stand-in's bar stands above the content, not over it,
     * so nothing covers the content and the stand-in never calls this; subclasses pad their views here.
     */
    public void onContentInsetChanged(android.graphics.Rect contentInset) {
    }

    /** The fragment's bar once its view is created, or null without one. */
    public ActionBar getActionBar() {
        return actionBar;
    }

    /** The theme the fragment's view is inflated in. */
    public void setThemeRes(int resId) {
        themeRes = resId;
    }

    /** The fragment's context in the theme setThemeRes names (its own context without one). */
    public android.content.Context getThemedContext() {
        return themeRes != 0 ? new ContextThemeWrapper(requireContext(), themeRes) : requireContext();
    }

    /** Starts an action mode (a search bar, a selection bar) on the fragment's view; null without one. */
    public android.view.ActionMode startActionMode(android.view.ActionMode.Callback callback) {
        View view = getView();
        if (view != null && callback instanceof miuix.view.SearchActionMode.Callback) {
            return miuix.view.PlatformSearchActionMode.start(view, callback);
        }
        return view == null ? null : view.startActionMode(callback);
    }

    /** The inflater of the fragment's menus (its activity's). */
    public android.view.MenuInflater getMenuInflater() {
        return requireActivity().getMenuInflater();
    }

    /** The library's form of the options menu: the fragment fills the menu and answers whether it shows it. */
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return false;
    }

    /** AndroidX's menu callback hands the menu on to the library's form. */
    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        onCreateOptionsMenu(menu);
    }
}
