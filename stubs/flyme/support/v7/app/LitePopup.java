// Stand-in for the pop-up card of Flyme's support library (flyme.support.v7, Meizu's UI library that no registry
// serves): the card a LitePopupActivity is shown as, and what its pop-up layout tells of the card's dismissal.
package flyme.support.v7.app;

import androidx.appcompat.app.ActionBar;

public class LitePopup {
    private final AppCompatActivity mActivity;

    public LitePopup(AppCompatActivity activity) {
        mActivity = activity;
    }

    /** Told as the card is dragged away: the drag started, how far it went, and that it is gone. */
    public interface OnDismissedListener {
        void onDragTriggered();

        void onDismissProgress(float progress);

        void onDismissed(boolean byDrag);
    }

    /** Here the card's title bar is the activity's action bar. */
    public void hideTitleBar() {
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
