/*
 * Defines a search action mode through which callers attach a view to animate, a listener told of
 * the vertical offset and of entering or leaving search mode, and a search view, and read its edit
 * text.
 */
package miuix.view;

import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;

public interface SearchActionMode {

    public interface Callback extends ActionMode.Callback {
    }

    public interface AnimatedViewListener {
        public void onUpdateOffsetY(int offsetY);

        public void onInSearchMode(boolean inSearchMode);
    }

    public void setAnimatedView(View view);

    public void setAnimatedViewListener(AnimatedViewListener animatedViewListener);

    public EditText getSearchEditText();

    public void setSearchView(View view);
}
