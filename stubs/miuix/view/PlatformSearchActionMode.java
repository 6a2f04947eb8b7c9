// Stand-in for the MIUIX UI library's search action mode (Xiaomi's UI library, served by no registry): a search mode
// on the platform's action mode. Its own input stands in the mode's bar; the page's search view is hidden while it
// runs and shown again when it ends (back or the bar's close end it); the animated view's listener hears both.
package miuix.view;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

public class PlatformSearchActionMode extends ActionMode implements SearchActionMode {
    private final ActionMode.Callback callback;
    private final EditText searchEditText;
    private ActionMode platformMode;
    private View searchView;
    private AnimatedViewListener animatedViewListener;

    private PlatformSearchActionMode(EditText searchEditText, ActionMode.Callback callback) {
        this.searchEditText = searchEditText;
        this.callback = callback;
    }

    /** Starts the search mode on the host view's window: the mode, or null where none starts. */
    public static ActionMode start(View host, ActionMode.Callback callback) {
        PlatformSearchActionMode mode = new PlatformSearchActionMode(new EditText(host.getContext()), callback);
        return host.startActionMode(mode.new PlatformCallback()) == null ? null : mode;
    }

    private class PlatformCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            platformMode = mode;
            mode.setCustomView(searchEditText);
            boolean created = callback.onCreateActionMode(PlatformSearchActionMode.this, menu);
            if (!created && searchView != null) {
                searchView.setVisibility(View.VISIBLE);
            }
            searchEditText.requestFocus();
            if (animatedViewListener != null) {
                animatedViewListener.onInSearchMode(true);
            }
            return created;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return callback.onPrepareActionMode(PlatformSearchActionMode.this, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return callback.onActionItemClicked(PlatformSearchActionMode.this, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (searchView != null) {
                searchView.setVisibility(View.VISIBLE);
            }
            if (animatedViewListener != null) {
                animatedViewListener.onInSearchMode(false);
            }
            callback.onDestroyActionMode(PlatformSearchActionMode.this);
        }
    }

    @Override
    public void setAnimatedView(View view) {
    }

    @Override
    public void setAnimatedViewListener(AnimatedViewListener animatedViewListener) {
        this.animatedViewListener = animatedViewListener;
    }

    @Override
    public EditText getSearchEditText() {
        return searchEditText;
    }

    @Override
    public void setSearchView(View view) {
        searchView = view;
        view.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        platformMode.setTitle(title);
    }

    @Override
    public void setTitle(int resId) {
        platformMode.setTitle(resId);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        platformMode.setSubtitle(subtitle);
    }

    @Override
    public void setSubtitle(int resId) {
        platformMode.setSubtitle(resId);
    }

    @Override
    public void setCustomView(View view) {
        platformMode.setCustomView(view);
    }

    @Override
    public void invalidate() {
        platformMode.invalidate();
    }

    @Override
    public void finish() {
        platformMode.finish();
    }

    @Override
    public Menu getMenu() {
        return platformMode.getMenu();
    }

    @Override
    public CharSequence getTitle() {
        return platformMode.getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return platformMode.getSubtitle();
    }

    @Override
    public View getCustomView() {
        return platformMode.getCustomView();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return platformMode.getMenuInflater();
    }
}
